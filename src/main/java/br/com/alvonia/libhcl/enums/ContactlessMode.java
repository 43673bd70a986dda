package br.com.alvonia.libhcl.enums;

public enum ContactlessMode {

    HCL_CTLSCAP_NOTSUP('0'),          /*!< No contactless support */
    HCL_CTLSCAP_VISA_MSD('1'),        /*!< VISA PayWave Mag Stripe */
    HCL_CTLSCAP_VISA_QVSDC('2'),      /*!< VISA PayWave QVSDC */
    HCL_CTLSCAP_MC_MAGSTR('3'),       /*!< MasterCard PayPass Mag Stripe */
    HCL_CTLSCAP_MC_MCHIP('4'),        /*!< MasterCad PayPass MCHIP */
    HCL_CTLSCAP_AMEX_MAGSTR('5'),     /*!< AMEX ExpressPay Mag Stripe */
    HCL_CTLSCAP_AMEX_EMV('6'),        /*!< AMEX ExpressPay EMV */
    HCL_CTLSCAP_PURE('7'),            /*!< PURE */
    HCL_CTLSCAP_DPAS_MAGSTR('8'),     /*!< Discover Zip Mag stripe */
    HCL_CTLSCAP_DPAS_EMVMODE('9'),    /*!< Discover Zip EMV */
    HCL_CTLSCAP_JCB('A'),             /*!< JCB JSPEEDY */
    HCL_CTLSCAP_UNIONPAY('B'),        /*!< China Union Pay QuickPass */
    HCL_CTLSCAP_INTERAC('C');

    /**
     * The code is a single character, not a number: 'A' follows '9', so a mode cannot be rebuilt
     * from an ordinal or a digit value.
     */
    public char value;

    ContactlessMode(char value){
        this.value = value;
    }

    public char getValue(){
        return value;
    }

}
