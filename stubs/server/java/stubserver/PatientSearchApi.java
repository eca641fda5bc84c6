// Part of the backend stand-in (see StubServer): the calls of the patient's search, appointments, home visits, lab requests, reports and analytics.
package stubserver;

public class PatientSearchApi {
    public static void register(Router r, final Store store) {
    }
}
