// Part of the backend stand-in (see StubServer): the calls of the patient's search, doctor details and booking, and provider cards.
package stubserver;

public class PatientSearchApi {
    public static void register(Router r, final Store store) {
    }
}
