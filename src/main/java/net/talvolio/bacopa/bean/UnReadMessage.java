package net.talvolio.bacopa.bean;

import com.orm.SugarRecord;

/**
 * A chat message from userid about the card cardid that has not been read yet. Stored with Sugar
 * ORM and queried by cardid and userid.
 */
public class UnReadMessage extends SugarRecord<UnReadMessage> {
    private String cardid;
    private String userid;

    public UnReadMessage() {
    }

    public UnReadMessage(String cardid, String userid) {
        this.cardid = cardid;
        this.userid = userid;
    }
}
