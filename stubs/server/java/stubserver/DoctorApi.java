// Part of the backend stand-in (see StubServer): the calls of the doctor's screens.
package stubserver;

public class DoctorApi {
    public static void register(Router r, final Store store) {
    }
}
