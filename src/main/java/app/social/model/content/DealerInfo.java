/*
 * Dealer record from the API. depositLink, incomingPhone and showroom are held as integers and
 * exposed with the name and id. createDate is stored but has no getter.
 */
package app.social.model.content;

import app.api.model.BaseApiModel;

public class DealerInfo extends BaseApiModel {

    private String createDate;
    private String dealerName;
    private int depositLink;
    private int id;
    private int incomingPhone;
    private int showroom;


    public String getDealerName() {
        return dealerName;
    }

    public int getDepositLink() {
        return depositLink;
    }

    public int getId() {
        return id;
    }

    public int getIncomingPhone() {
        return incomingPhone;
    }

    public int getShowroom() {
        return showroom;
    }


}
