/*
 * Holds one wallet log entry as strings plus a credit flag, with a getter and setter per field.
 * walletlogReceivedAdapter also uses it as a section title: an entry with a null datetime carries
 * its title text in amount.
 */
package siddharth.com.schooldriverapp.model.app_model;

public class walletlogObject {
    private String datetime,amount,transaction_id,transaction_key;
    private boolean is_credit;

    /**
     * Parameters run amount first and then datetime, unlike the field declaration order; both are
     * String, so swapping them at a call site still compiles.
     */
    public walletlogObject(String amount, String datetime,String transaction_id,String transaction_key, boolean is_credit) {
        this.amount=amount;
        this.datetime=datetime;
        this.transaction_id=transaction_id;
        this.is_credit=is_credit;
        this.transaction_key=transaction_key;
    }
    public String getTransaction_key() {
        return transaction_key;
    }

    public void setTransaction_key(String transaction_key) {
        this.transaction_key = transaction_key;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public boolean isIs_credit() {
        return is_credit;
    }

    public void setIs_credit(boolean is_credit) {
        this.is_credit = is_credit;
    }
}
