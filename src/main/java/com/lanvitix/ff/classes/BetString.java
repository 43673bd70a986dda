/*
 * Collects the digits of one bet as they are typed, checks each digit against the BetRules given
 * by setRules, and shows the digits as dash-separated groups. setRules must be called before
 * addDigit, getFormatted, getGroupCount or isLastGroupComplete, because those read Rules without a
 * null check. addDigit and close share the isOpen flag, and getFormatted uses it to decide whether
 * to keep a trailing dash.
 */
package com.lanvitix.ff.classes;

import com.lanvitix.jb_clube.classes.BetRules;

public class BetString {
    public String BDO;
    private BetRules Rules;
    private String Raw="";// the raw digit data
    private boolean isOpen=true; //false once input has finished, so no more digits can be added

    public class BetStringException extends Exception {
        BetStringException(String message) {
            super(message);
        }

    }
    public BetString(){

    }
    /**
     * Copies the rules reference, the raw digits and the open flag; BDO is not copied.
     */
    @Override
    public BetString clone(){
        BetString result=new BetString();
        result.Rules=this.Rules;
        result.Raw=this.Raw;
        result.isOpen=this.isOpen;

        return result;
    }
    /**
     * Dashes are stripped so that a formatted string such as "12-34" can be loaded back as raw
     * digits.
     */
    public void setString(String digits){
        this.Raw=digits.replace("-","");
    }
    /**
     * Returns whether more digits may follow. With GroupSize 2 and MaxGroups 3 the slip stays open
     * until Raw reaches 6 digits. A rejected digit throws before Raw changes, so the state stays
     * as it was.
     */
    public boolean addDigit(String digit) throws BetStringException {
        String group=getCurrentGroup();
        if (this.Rules.IsGroupBet){
            //group numbers must be between 01 and 25

            if(group.length()==0){
                if(Integer.parseInt(digit)>2)
                    throw new BetStringException("Valor de 01 a 25");
            }
            else
            if (Integer.parseInt(group+digit)>25||Integer.parseInt(group+digit)==0){
                throw new BetStringException("Valor de 01 a 25");
            }
        }
        if (!this.Rules.InHunchRepeatingAllowed){

            String possibility=group+digit;
            for (String d:getFormatted().split("-")){
                if(possibility.equals(d)){
                    throw new BetStringException("Grupo j\u00e1 digitado");
                }
            }
        }
        this.Raw+=digit;
       if(this.Rules.GroupSize>0){
           isOpen=this.Raw.length()<this.Rules.GroupSize*this.Rules.MaxGroups;
       }
       else isOpen=this.Raw.length()<this.Rules.MaxGroupSize;
        return isOpen;
    }
    public Integer getGroupCount(){
       if(Rules.GroupSize==0)return 1;
       return Raw.length()/Rules.GroupSize;
    }
    public void setRules(BetRules rules){
        this.Rules=rules;
    }
    public void close(){

        this.isOpen=false;

    }
    /**
     * With GroupSize 2, Raw "1234" gives "12-34-" while open and "12-34" once closed. The trailing
     * dash marks where the next group starts.
     */
    public String getFormatted(){
        if (this.Rules.GroupSize==0)return this.Raw;
        String result="";
        int i=0;
        while(i<this.Raw.length()){
            result+=this.Raw.substring(i,i+1);
            i++;
            if (i%this.Rules.GroupSize==0)result+="-";

        }
        if(!this.isOpen&&result.endsWith("-")){
            result=result.substring(0,result.length()-1);
        }

        return  result;
    }
    public boolean hasData(){
        return Raw.length()>0;
    }
    /**
     * Without fixed groups, the single group counts as complete when it is empty or has at least
     * MinGroupSize digits.
     */
    public boolean isLastGroupComplete(){
        if(Rules.GroupSize==0){
            return this.Raw.length()==0||this.Raw.length()>=Rules.MinGroupSize;
        }
        else
        return this.Raw.length()%this.Rules.GroupSize==0;

    }
    /**
     * Returns the unfinished tail group. For example, Raw "12345" with GroupSize 2 gives "5", and
     * "1234" gives "".
     */
    private String getCurrentGroup(){
        if (Rules.GroupSize==0)return Raw;
        return Raw.substring((Raw.length()-Raw.length()%Rules.GroupSize));
    }

    public String getRaw() {
        return Raw;
    }
}
