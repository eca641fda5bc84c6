package in.healthapp.pharmacy.pharmacy_data;

import in.healthapp.lab.lab_data.ViewNotesDoctor_Data;

/** A note shared with the pharmacy: the same record as a note shared with a lab. */
public class Precription_Data extends ViewNotesDoctor_Data {
}
