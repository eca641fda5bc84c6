/*
 * Holds one test record as thirteen strings, set once in the constructor and exposed through
 * getters with no setters, checks or conversion.
 */
package in.healthapp.hospital.hosp_data;

public class HospViewManually_Data {

    /**
     * Each field keeps exactly what the constructor was given, null included; nothing gets a
     * default value.
     */
    private String Test_Name, Test_Id, Test_Labels, Test_Values,
            Test_Results, Collected_Date, Reported_Date, Description, Unit,Reference,Remark, HealthappId, Labname;

    /**
     * The argument order differs from the field order: test_id comes before test_name, and true_id
     * is the value getHealthappId returns. Swapping two positional strings still compiles, so
     * callers must match this order.
     */
    public HospViewManually_Data(String test_id, String test_name,
                             String test_label, String test_values, String test_results,
                             String cdate, String rdate, String description,
                             String unit,String reference,String remark,
                             String true_id, String labname) {

        this.Test_Id = test_id;
        this.Test_Name = test_name;
        this.Test_Labels = test_label;
        this.Test_Values = test_values;
        this.Test_Results = test_results;
        this.Collected_Date = cdate;
        this.Reported_Date = rdate;
        this.Description = description;
        this.Unit = unit;
        this.Reference = reference;
        this.Remark = remark;
        this.HealthappId = true_id;
        this.Labname = labname;
    }

    public String getTest_Id() {
        return Test_Id;
    }

    public String getTest_Name() {
        return Test_Name;
    }

    public String getTest_Labels() {
        return Test_Labels;
    }

    public String getTest_Values() {
        return Test_Values;
    }

    public String getTest_Results() {
        return Test_Results;
    }

    public String getCollected_Date() {
        return Collected_Date;
    }

    public String getReported_Date() {
        return Reported_Date;
    }

    public String getDescription() {
        return Description;
    }

    public String getUnit() {
        return Unit;
    }

    public String getReference() {
        return Reference;
    }

    public String getRemark() {
        return Remark;
    }

    public String getHealthappId() {
        return HealthappId;
    }

    public String getLabname() {
        return Labname;
    }

}
