/*
 * Persists countries through Sugar ORM, keyed by a string nationid rather than the ORM's own row
 * id. FindOneByNationid returns the first stored row for an id and deletes any further rows with
 * that id, so each lookup also removes duplicates. Update() saves this object through
 * Update(Nation), which inserts when the id is new and otherwise copies the names and flag onto
 * the existing row. User.FindOneByUserid and User.Update call into these methods.
 */
package net.talvolio.bacopa.bean;

import android.text.TextUtils;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.List;

public class Nation  extends SugarRecord<Nation> implements Serializable {
    private String Flag;
    private String CnName;
    private String EnName;
    private String CnNameSimple;
    private String EnNameSimple;

    public String getCnNameSimple() {
        return CnNameSimple;
    }

    public void setCnNameSimple(String cnNameSimple) {
        CnNameSimple = cnNameSimple;
    }

    public String getEnNameSimple() {
        return EnNameSimple;
    }

    public void setEnNameSimple(String enNameSimple) {
        EnNameSimple = enNameSimple;
    }

    public String getNationid() {
        return nationid;
    }

    public void setNationid(String nationid) {
        this.nationid = nationid;
    }

    /**
     * This is the lookup key used by FindOneByNationid and Update.
     */
    private String nationid;

    public String getCnName() {
        return CnName;
    }

    public void setCnName(String cnName) {
        CnName = cnName;
    }

    public String getFlag() {
        return Flag;
    }

    public void setFlag(String flag) {
        Flag = flag;
    }

    public String getEnName() {
        return EnName;
    }

    public void setEnName(String enName) {
        EnName = enName;
    }


    public void Update() {
        this.Update(this);
    }

    /**
     * Inserts nt when no row has its nationid. Otherwise it copies nt's fields into that row and
     * saves it, but only when this.nationid equals nt.getNationid(), as holds for Update() called
     * with no argument.
     */
    public void Update(Nation nt) {
        // This lookup also deletes duplicate rows, so the row updated below is the only one left
        // for the id.
        Nation result = Nation.FindOneByNationid(nt.getNationid());
        if (result == null)
            nt.save();
        else {
            if (TextUtils.equals(this.nationid, nt.getNationid())) {
                result.CnName = nt.getCnName();
                result.EnName = nt.getEnName();
                result.CnNameSimple = nt.getCnNameSimple();
                result.EnNameSimple = nt.getEnNameSimple();
                result.Flag = nt.getFlag();
                result.save();
            }
        }
    }

    public static Nation FindOneByNationid(String nid) {
        // The id is bound as a query parameter, not concatenated into the SQL.
        List<Nation> result = Nation.find(Nation.class, "nationid = ?", nid);
        Nation nation = null;
        if (result.size() == 0)
            nation = null;
        else {
            nation = result.get(0);
            // Example: three rows share an id; the first is returned and the rows at indexes 1 and
            // 2 are deleted.
            if (result.size() > 1) { //check for duplicated
                for (int i=1;i<result.size();i++) {
                    result.get(i).delete();
                }
            }
        }
        return nation;
    }
}
