// Stand-in for JPush's custom message cn.jpush.android.api.CustomMessage (JPush SDK, not served):
// the message text a push carries, as handed to the app's receiver.
package cn.jpush.android.api;

public class CustomMessage {
    /**
     * Only the text is carried here; JPush's CustomMessage also has fields such as title and
     * extra.
     */
    public String message;
}
