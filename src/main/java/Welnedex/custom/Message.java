/*
 * Builds a bold HTML credit line and hands it to Toast.makeText; Start reaches that builder only
 * through Start2 and Start3, with no shared state.
 */
package Welnedex.custom;

import android.content.Context;
import android.text.Html;
import android.widget.Toast;

public class Message {

    public static void WelnedexCustomMessage(Context context){
        // The second append carries an HTML font tag so Html.fromHtml can colour that part of the
        // text.
        var WelnedexBuilder = new StringBuilder();

        WelnedexBuilder.append("Modded by: ");
        WelnedexBuilder.append("<font color=#DC143C>Jordan Example</font>");

        // The whole string is wrapped in a b tag below, so the entire line renders bold.
        var TextToShow = WelnedexBuilder.toString();

        // 모딩 메시지 토스트 생성 (표시하지 않음)
        Toast.makeText(context, Html.fromHtml("<b>" + TextToShow + "</b>"), Toast.LENGTH_LONG);
        Toast.makeText(context, Html.fromHtml("<b>" + TextToShow + "</b>"), Toast.LENGTH_LONG);
        Toast.makeText(context, Html.fromHtml("<b>" + TextToShow + "</b>"), Toast.LENGTH_LONG);
        Toast.makeText(context, Html.fromHtml("<b>" + TextToShow + "</b>"), Toast.LENGTH_LONG);
    }

    /**
     * Passes the same context through Start2 and Start3 to WelnedexCustomMessage.
     */
    public static void Start(Context context) {
        Start2(context);
    }
    
    /**
     * Each forwarder adds no behaviour of its own.
     */
    public static void Start2(Context context){
        Start3(context);
    }
    
    public static void Start3(Context context){
        WelnedexCustomMessage(context);
    }

}
