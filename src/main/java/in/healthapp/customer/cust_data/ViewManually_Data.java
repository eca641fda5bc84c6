/*
 * Holds one manually entered test result row: test id, name, labels, values, results, collected
 * and reported dates, description, unit, reference, remark, HealthappId and lab name. All thirteen
 * strings are set by the only constructor and exposed through getters with no setters, so nothing
 * in this class changes a row after construction.
 */
package in.healthapp.customer.cust_data;

public class ViewManually_Data {
        private String Test_Id;
        private String Test_Name;
        private String Test_Labels;
        /**
         * Labels and values are each one string; this class does not split them into separate
         * items.
         */
        private String Test_Values;
        private String Test_Results;
        private String Collected_Date;
        private String Reported_Date;
        private String Description;
        private String Unit;
        /**
         * Reference is stored as text next to Unit and the values; nothing here compares a value
         * against it.
         */
        private String Reference;
        private String Remark;
        private String HealthappId;
        private String Labname;

    /**
     * All thirteen parameters are positional strings, so calls must follow this exact order; a
     * swapped pair, such as the two dates, compiles and is stored in the wrong fields.
     */
    public ViewManually_Data(String Test_Id,String Test_Name, String Test_Labels,String Test_Values,String Test_Results,String Collected_Date,String Reported_Date,String Description,String Unit,String Reference,String Remark,String HealthappId,String Labname) {
            this.Test_Id = Test_Id;
            this.Test_Name = Test_Name;
            this.Test_Labels = Test_Labels;
            this.Test_Values = Test_Values;
            this.Test_Results = Test_Results;
            this.Collected_Date = Collected_Date;
            this.Reported_Date = Reported_Date;
            this.Description = Description;
            this.Unit = Unit;
            this.Reference = Reference;
            this.Remark = Remark;
            this.HealthappId = HealthappId;
            this.Labname = Labname;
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
