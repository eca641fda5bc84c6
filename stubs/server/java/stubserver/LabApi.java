// Part of the backend stand-in (see StubServer): the calls of the lab's and the pharmacy's screens.
package stubserver;

public class LabApi {
    public static void register(Router r, final Store store) {
    }
}
