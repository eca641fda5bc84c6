/*
 * Holds one note entry with the same six string fields, constructor order and getters as
 * HospViewNotesInner_Data; appoId is the only field with a setter.
 */
package in.healthapp.hospital.hosp_data;

public class ViewNotesInner_Data {

    private String appoDate,approvetime, notetext, noteId, appoId, imgcount;

   /**
    * Values are stored as given, so imgcount stays text and a null argument stays null.
    */
   public ViewNotesInner_Data(String appoDate, String approvetime, String notetext, String noteId,String  appoId,String imgcount)
    {
        this.appoDate=appoDate;
        this.approvetime = approvetime;
        this.notetext = notetext;
        this.noteId=noteId;
        this.appoId = appoId;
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

    /**
     * The only mutator; the other five fields are fixed once constructed.
     */
    public void setAppoId (String appoId) {
        this.appoId = appoId;
    }

    public String getImageCount()
    {
        return imgcount;
    }

}
