/*
 * Starts the app by loading its Cordova launch page once the activity is created.
 */
package es.dalrania.eventos.appReparalia2016;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity 
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Loads only after super.onCreate has set up the activity.
        super.loadUrl(launchUrl);
    }
}
