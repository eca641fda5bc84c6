/*
 * Holds one note entry as six strings given to the constructor; only appoId can change afterwards,
 * through setAppoId.
 */
package in.healthapp.hospital.hosp_data;

public class HospViewNotesInner_Data {

    private String appoDate,approvetime, notetext, noteId,appoId,imgcount;

    /**
     * Takes the arguments in the order appoDate, approvetime, notetext, noteId, appoId, imgcount,
     * and stores them unparsed.
     */
    public HospViewNotesInner_Data( String appoDate, String approvetime, String notetext, String noteId,String  appoId,String imgcount)
    {
        this.appoDate=appoDate;
        this.approvetime = approvetime;
        this.notetext = notetext;
        this.noteId=noteId;
        this.appoId=appoId;
        this.imgcount=imgcount;

    }

    public String getAppoDate()
    {
        return appoDate;
    }

    public String getNotetext()
    {
        return notetext;
    }

    public String getNoteId()
    {
        return noteId;
    }

    public String getApprovetime()
    {
        return approvetime;
    }

    public String getAppoId()
    {
        return appoId;
    }

    public void setAppoId (String appoId) {
        this.appoId = appoId;
    }

    /**
     * Returns imgcount under a different name, still as the raw string passed in.
     */
    public String getImageCount()
    {
        return imgcount;
    }

}
