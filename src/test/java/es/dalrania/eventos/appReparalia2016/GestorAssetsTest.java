/*
 * Checks the GestorAssets plugin by calling it by service name, as the JS bridge does, and
 * comparing the status and JSON message text that AppEnMarcha.llamar returns. The copy test writes
 * under EVENTO on the emulated SD card, so that tree is deleted after each test to keep the tests
 * independent.
 */
package es.dalrania.eventos.appReparalia2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestorAssetsTest {

    private static final File EVENTO = new File("/mnt/sdcard/evento_movil/prueba-copiar");
    private static final String PLANO = "www/eventos/prueba-copiar/uploads/planos/plano.pdf";

    private final AppEnMarcha app = new AppEnMarcha();

    @After
    public void borrarEvento() throws Exception {
        if (EVENTO.exists()) {
            try (Stream<Path> rutas = Files.walk(EVENTO.toPath())) {
                // Reverse path order visits children before their parent, so each directory is
                // already empty when File.delete reaches it.
                rutas.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    @Test
    public void existeDiceSiElAssetEstaEnLaApp() throws Exception {
        // A boolean answer is bare JSON, so the expected text has no quotes, while string answers
        // such as "OK" arrive quoted.
        assertEquals("OK true", app.llamar("GestorAssets", "existe", "[\"www/index.html\"]"));
        assertEquals("OK false", app.llamar("GestorAssets", "existe", "[\"www/no-esta.html\"]"));
    }

    @Test
    public void getFicherosDaLasRutasDeLaCarpetaYSusSubcarpetas() throws Exception {
        // The listing includes files in subfolders and is compared as an exact JSON array, so
        // order matters: "sub/dos.txt" sorts before "uno.txt".
        assertEquals("OK [\"www/prueba/sub/dos.txt\",\"www/prueba/uno.txt\"]",
                app.llamar("GestorAssets", "getFicheros", "[\"www/prueba\"]"));
        // A missing folder yields an empty array, not an error.
        assertEquals("OK []", app.llamar("GestorAssets", "getFicheros", "[\"www/no-esta\"]"));
    }

    @Test
    public void copiarLlevaElAssetALaCarpetaDelEventoEnLaTarjeta() throws Exception {
        File destino = new File(EVENTO, "uploads/planos/plano.pdf");
        // The asset path under www/eventos/prueba-copiar lands at the same relative path inside
        // EVENTO; "false" still copies because the file does not exist yet.
        assertEquals("OK \"OK\"", app.llamar("GestorAssets", "copiar", "[\"" + PLANO + "\", \"false\"]"));
        assertEquals("plano\n", Files.readString(destino.toPath()));

        Files.writeString(destino.toPath(), "anterior");
        // "no" leaves the existing file as it is, as "false" would.
        app.llamar("GestorAssets", "copiar", "[\"" + PLANO + "\", \"no\"]");
        assertEquals("anterior", Files.readString(destino.toPath()));
        app.llamar("GestorAssets", "copiar", "[\"" + PLANO + "\", \"TRUE\"]");
        assertEquals("plano\n", Files.readString(destino.toPath()));

        // Only the prefix is checked, since the rest of the message comes from the failure itself.
        assertTrue(app.llamar("GestorAssets", "copiar", "[\"www/index.html\", \"true\"]")
                .startsWith("ERROR \"Error en el método copiar: "));
    }

    @Test
    public void respondeAUnaAccionDesconocida() throws Exception {
        assertEquals("INVALID_ACTION \"Invalid action\"", app.llamar("GestorAssets", "mover", "[]"));
    }
}
