// Part of the backend stand-in (see StubServer): the calls of the patient's home visits, lab requests, lab reports and analytics.
package stubserver;

public class PatientLabApi {
    public static void register(Router r, final Store store) {
    }
}
