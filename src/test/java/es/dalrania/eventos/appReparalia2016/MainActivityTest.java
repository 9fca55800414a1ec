/*
 * Checks that MainActivity starts by loading the bundled start page, reading the last URL the
 * Robolectric shadow saw on view 100, the same web view AppEnMarcha uses.
 */
package es.dalrania.eventos.appReparalia2016;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void arrancaConLaPaginaDeInicio() {
        WebView webView = new AppEnMarcha().activity.findViewById(100);
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("MainActivity loaded " + url);
        assertEquals("file:///android_asset/www/index.html", url);
    }
}
