/* Stand-in service: the actions of the app's mall screens. */
package standin;

import java.util.Map;

class MallActions {
    static void register(Map<String, ServiceServer.Action> m) {
    }
}
