/* Stand-in service: the actions of the app's me screens. */
package standin;

import java.util.Map;

class MeActions {
    static void register(Map<String, ServiceServer.Action> m) {
    }
}
