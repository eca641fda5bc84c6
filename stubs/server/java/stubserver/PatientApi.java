// Part of the backend stand-in (see StubServer): the calls of the patient's own screens (home, profile, family, care team, bookings, notes, settings).
package stubserver;

public class PatientApi {
    public static void register(Router r, final Store store) {
    }
}
