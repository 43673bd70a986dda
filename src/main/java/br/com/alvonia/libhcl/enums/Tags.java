package br.com.alvonia.libhcl.enums;

/**
 * This static class represents the index of the tags that can be either read
 * from the kernel, writed into the kernel or read and wrote.
 */
public enum Tags {
    CLTAG_APPVERSION(0x9F6D),           /*< Application version, R                      */
    CLTAG_TRNLIM(0xDF8124),             /*< Transaction Limit, RW                       */
    CLTAG_FLRLIM(0xDF8123),             /*< Floor Limit, RW                             */
    CLTAG_CVMLIM(0xDF8126),             /*< CVM Limit, RW                               */
    CLTAG_SUPAMOUNTZERO(0xDF13),        /*< Application Supports Amount zero.           */
    CLTAG_KRNTYPE(0xDF14),              /*< Contactless Kernel Type.                    */
    CLTAG_MC_ERR_INDICATION(0xdf8115),  /*< Contactless Mastercard err indication       */
                                        /*< Refer struct ctlsmc_err_indication struct   */
    CLTAG_USER_IF_REQ_DATA(0xdf8116),   /*< Contactless Mastercard UIRD Data            */
                                        /*< Refer struct ctlsmc_user_intf_req_data      */
    CLTAG_MC_CARD_INPUT_CAPAB(0xdf8117),/*< Contactless Mastercard Card Cap             */
    CLTAG_NOCVMREQ(0xdf8119),           /*< Contactless Mastercard no of CVM required   */
    CLTAG_CVMREQ(0xdf8118),             /*< Contactless Mastercard CVM required         */
    CLTAG_KRNCONFIG(0xdf811b),          /*< Contactless Mastercard kernel config        */
    CLTAG_MC_SEC_CAPAB(0xDF811f),       /*< MChip/ExpressPay Security Capability Index. */
                                        /*< Applies to: MChip, VISA, AMEX and DPAS      */
    CLTAG_TRNLIM_MOB(0xDF8125),         /*< Mobile Transaction Limit, RW                */
    CLTAG_MC_OUTCOME_PS(0xdf8129),      /*< Contactless Mastercard outcome param set    */


    CLTAG_VS_CTQ(0x9f6c),               /*< Card Transaction Qual.                      */
    CLTAG_TTQ(0x9f66),                  /*< Terminal Transaction Qual.                  */
    CLTAG_VS_FFI(0x9F6E),               /*< Contactless Visa Form Factor Indicator      */
    CLTAG_MC_3RD_PARTYDATA(0x9F6E),     /*< qUICS 3rd party data, TDES MSR track2 enc   */
                                        /*< Applies to: MasterCard only                 */
    CLTAG_AE_TRM_CAPAB(0x9F6D),         /*< AE terminal capabilities                    */
    CLTAG_AE_ENHANCED_TRM_CAPAB(0x9F6E),/*< AE Enhanced terminal capabilities           */
    CLTAG_TRM_ISSAUTHDATA(0x91),        /*< Issuer Authentication Data received from    */
                                        /*< kernel.                                     */
    CLTAG_SECOND_TAP(0xDFD1),           /*< Cont EMV kernel 2nd tap data.               */
    CLTAG_AE_TRM_TRN_CAPAB(0x9F70),     /*< AE terminal transaction capabilities        */
    CLTAG_JCB_CVSTATUS(0x9f50),         /*< Data Item CVStatus (JCB)                    */

    CLTAG_TACDEF(0xdf8120),             /*< Terminal Action Code - Default, RW          */
    CLTAG_TACDEN(0xdf8121),             /*< Terminal Action Code - Denial, RW           */
    CLTAG_TACONL(0xdf8122),             /*< Terminal Action Code - Online, RW           */
    CLTAG_CARD_PROC_REQ(0x9F71),        /*< Contactless card processing requirements.   */



    CLTAG_ADDTRMCAP(0x9f40),            /*< Additional Terminal Capabilities            */
    CLTAG_AMOUNT_N(0x9f02),             /*< Amount, numeric                             */
    CLTAG_AMOUNT_BIN(0x81),             /*< Amount, binary                              */
    CLTAG_AMOUNTOTH_N(0x9F03),          /*< Amount, other, numeric                      */
    CLTAG_TAPPVERNUM(0x9f09),           /*< Terminal Application Versio Number          */
    CLTAG_ARC(0x8a),                    /*< Authorization Response Code                 */

    CLTAG_CAPK(0x1F01),                 /*< Certification Authority Public Key Index    */
    CLTAG_DDOLDEF(0x1F02),              /*< Default DDOL                                */
    CLTAG_TDOLDEF(0x1F03),              /*< Default TDOL                                */
    CLTAG_ONLDATA(0x1F04),              /*< Data added to PDOL and/or CDOL in case of   */
                                        /*< Online Authorization                        */
    CLTAG_IFDSERNUM(0x9F1E),            /*< Interface Device Serial Number              */
    CLTAG_MAXTPBRS(0x1F05),             /*< Maximum number of TACs pushed by script     */
    CLTAG_TPBRS(0x1F06),                /*< Number of TACs pushed by script             */
    CLTAG_TTACDEF(0x1F07),              /*< CTTA Terminal Action Code Default.          */
    CLTAG_TTACDEF_EX(0xDF9F0D),         /*< DPAS, JCB Terminal Action Code Default.     */
    CLTAG_TTACDEN(0x1F08),              /*< CTTA Terminal Action Code Denial.           */
    CLTAG_TTACDEN_EX(0xDF9F0E),         /*< DPAS, JCB Terminal Action Code Denial.      */
    CLTAG_TTACONL(0x1F09),              /*< CTTA Terminal Action Code Online.           */
    CLTAG_TTACONL_EX(0xDF9F0F),         /*< DPAS, JCB Terminal Action Code Online.      */
    CLTAG_TCC(0x9f53),                  /*< Terminal Capability Code                    */

    CLTAG_TERMCAPAB(0x9f33),            /*< Terminal Capabilities                       */
    CLTAG_TRMCOUNTRY(0x9F1A),           /*< Terminal Country Code                       */
    CLTAG_FLOORLIMIT(0x9F1B),           /*< Terminal floor limite                       */
    CLTAG_TRMID(0x9F1C),                /*< Terminal Identification                     */
    CLTAG_TRMTYPE(0x9F35),              /*< Terminal Type                               */
    CLTAG_TVBRS(0x1F0A),                /*< Max number of VISA status words handled     */
                                        /*< back by the script                          */

    CLTAG_TRNCURRCODE(0x5F2A),          /*< Transaction currency code                   */
    CLTAG_TRNCURREXP(0x5F36),           /*< Transaction currency exponent            */
    CLTAG_TRNDATE(0x9a),                /*< Transaction Date                            */
    CLTAG_ACQUIRERID(0x9f01),           /*< Acquirer Identifier                         */
    CLTAG_AID_TERM(0x9f06),             /*< Application Identifier (AID) - terminal     */
    CLTAG_TRNSEQCOUNT(0x9f41),          /*< Transaction sequence counter                */
    CLTAG_TRNTIME(0x9f21),              /*< Transaction Time                            */
    CLTAG_TRNTYPE(0x9c),                /*< Transaction Type                            */

    CLTAG_MERCHCATCODE(0x9f15),         /*< Merchant category code                      */
    CLTAG_MERCHID(0x9f16),              /*< Merchant identifier                         */

    CLTAG_ISSCODETBLIDX(0x9f11),        /*< Issuer Code Table Index                     */
    CLTAG_NAME_LOCATION(0x9f4e),        /*< NAME LOCATION                               */
    CLTAG_TRMRISKMGTDAT(0x9F1D),        /*< Terminal Risk Management Data               */
    CLTAG_REVOCATION(0x1F0B),           /*< Key Revocation                              */
    CLTAG_LABEL_EXT(0x1F0C),            /*< Extra information held on the lable.        */

    CLTAG_APPCURRCODE(0x9f42),          /*< Leading currency code of non-leading zone   */
    CLTAG_APPCURREXP(0x9f44),           /*< Leading currency exponent of non-leading zn */

    CLTAG_APPEFFDATE(0x5f25),           /*< Application Effective Date                  */
    CLTAG_APPEXPDATE(0x5f24),           /*< Application Expiration Date                 */

    CLTAG_APPLABEL(0x50),               /*< Application Label                           */
    CLTAG_APPPREFNAME(0x9f12),          /*< Application Preferred Name                  */

    CLTAG_AIP(0x82),                    /*< Application Interchange Profile             */

    CLTAG_DFNAME(0x84),                 /*< Dedicated File Name                         */
    CLTAG_PAN(0x5a),                    /*< Primary Account Number                      */
    CLTAG_PANSEQNO(0x5f34),             /*< PAN sequence number                         */

    CLTAG_AUC(0x9f07),                  /*< Application Usage Control                   */
    CLTAG_CAPPVERNUM(0x9f08),           /*< Card Application version number             */

    CLTAG_CHNAME(0x5f20),               /*< Cardholder Name                             */
    CLTAG_ISSCOUNTRY(0x5f28),           /*< Issuer Country Code.                        */
    CLTAG_TRK1(0x56),                   /*< Track 1 data.                               */
    CLTAG_TRK2(0x57),                   /*< Track 2 Equivalent Data.                    */


    CLTAG_APPCRYPTO(0x9f26),            /*< Application Cryptogram                      */
    CLTAG_ATC(0x9f36),                  /*< Application Transaction Counter             */
    CLTAG_CVMRESULTS(0x9f34),           /*< Cardholder Verification Method Result       */

    CLTAG_CRYPTOINFO(0x9f27),           /*< Cryptogram Information Data                 */
    CLTAG_ISSAPPDATA(0x9f10),           /*< Issuer Application Data                     */
    CLTAG_SCRIPTRES(0x9F5B),            /*< Data Item Script Results                    */

    CLTAG_TVR(0x95),                    /*< Terminal Verification Results               */
    CLTAG_TSI(0x9B),	                /*< Transaction Status Information              */
    CLTAG_UNPREDNO(0x9f37),             /*< Unpredictable Number                        */

    CLTAG_IACDEFAULT(0x9f0d),           /*< Issuer Action Code Default                  */
    CLTAG_IACDENIAL(0x9f0e),            /*< Issuer Action Code Denial                   */
    CLTAG_IACONLINE(0x9f0f),            /*< Issuer Action Code Online                   */

    CLTAG_CVMLIST(0x8e),                /*< Cardholder Verification Method (CVM) List   */
    CLTAG_CDOL1(0x8c),                  /*< Card Risk Management Data Object List 1
                                      * received from discretionary data on the*/
                                         /* card.                                       */
    CLTAG_CDOL2(0x8d),                  /*< Card Risk Management Data Object List 2     */
    CLTAG_SERVCODE(0x5f30),             /*< Service Code.                               */

    CLTAG_TRK1DISCDATA(0x9f1f),         /*< Track 1 discretionary data                  */
    CLTAG_TRK2DISCDATA(0x9f20),         /*< Track 2 discretionary data                  */

    CLTAG_SSAPPDATA(0x93),              /*< Signed Static Application Data              */

    CLTAG_IPKCERT(0x90),                /*< Issuer Public Key Certificate               */
    CLTAG_CAPKIDX(0x8f),                /*< Certification Authority Public Key Index    */
    CLTAG_IPKEXP(0x9f32),               /*< Issuer Public Key Exponent                  */
    CLTAG_IPKREM(0x92),                 /*< Issuer Public Key Remainder                 */

    CLTAG_PRO_KER_CONFIG(0xDFDF24);     /*< Proprietary Kernel Configuration (EMV)      */

    /**
     * Several constants share one value: 0x9F6E appears on CLTAG_VS_FFI, CLTAG_MC_3RD_PARTYDATA
     * and CLTAG_AE_ENHANCED_TRM_CAPAB, and 0x9F6D on CLTAG_APPVERSION and CLTAG_AE_TRM_CAPAB.
     */
    public final int VALUE;

    Tags(int VALUE){
        this.VALUE = VALUE;
    }

    public int getValue(){
        return VALUE;
    }

    /**
     * Because values repeat, this returns the first constant in declaration order: 0x9F6E always
     * yields CLTAG_VS_FFI and 0x9F6D always yields CLTAG_APPVERSION. Unknown values return null.
     */
    static public Tags valueOf(int value){
        for(Tags param : Tags.values())
            if (param.getValue() == value){
                return param;
            }
        return null;
    }
}
