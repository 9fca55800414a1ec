package es.dalrania.eventos.appReparalia2016;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;

/**
 * MainActivity started by Robolectric, whose plugins are called by service name as the JS bridge
 * calls them. Each call answers with the status and message of the first result sent back, its
 * JSON with plain slashes.
 */
class AppEnMarcha {

    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final CordovaWebView webView = ((CordovaWebViewEngine.EngineView) activity.findViewById(100)).getCordovaWebView();

    String llamar(String servicio, String accion, String argumentos) throws Exception {
        final PluginResult[] resultado = new PluginResult[1];
        CallbackContext callbackContext = new CallbackContext("prueba", webView) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                if (!isFinished()) {
                    resultado[0] = pluginResult;
                }
                super.sendPluginResult(pluginResult);
            }
        };
        webView.getPluginManager().getPlugin(servicio).execute(accion, argumentos, callbackContext);
        return PluginResult.Status.values()[resultado[0].getStatus()] + " " + resultado[0].getMessage().replace("\\/", "/");
    }
}
