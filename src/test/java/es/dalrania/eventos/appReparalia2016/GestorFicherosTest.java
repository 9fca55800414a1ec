/*
 * Checks the GestorFicheros plugin, which saves, reads, checks and deletes named text files in the
 * app's files directory. Each test chains calls on one running activity, so later calls see what
 * earlier ones wrote.
 */
package es.dalrania.eventos.appReparalia2016;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestorFicherosTest {

    private final AppEnMarcha app = new AppEnMarcha();

    private String llamar(String accion, String argumentos) throws Exception {
        return app.llamar("GestorFicheros", accion, argumentos);
    }

    @Test
    public void leerFicheroDevuelveLoQueGuardoElUltimoGuardarFichero() throws Exception {
        assertEquals("OK \"OK\"", llamar("guardarFichero", "[\"notas.txt\", \"primera versión, más larga\"]"));
        // The shorter second save must fully replace the first, and its CRLF must read back as
        // "\n" followed by a trailing newline.
        llamar("guardarFichero", "[\"notas.txt\", \"segunda\\r\\nversión\"]");
        assertEquals("OK \"segunda\\nversión\\n\"", llamar("leerFichero", "[\"notas.txt\"]"));
    }

    @Test
    public void borrarFicheroQuitaElFicheroQueExisteFicheroVeia() throws Exception {
        llamar("guardarFichero", "[\"notas.txt\", \"algo\"]");
        assertEquals("OK true", llamar("existeFichero", "[\"notas.txt\"]"));
        assertEquals("OK \"OK\"", llamar("borrarFichero", "[\"notas.txt\"]"));
        assertEquals("OK false", llamar("existeFichero", "[\"notas.txt\"]"));
    }

    @Test
    public void soloAceptaNombresDentroDeLaCarpetaDeFicheros() throws Exception {
        // For a files folder named "files", this is "../files2": a sibling whose path begins with
        // the folder's path as text yet lies outside it.
        String hermana = "../" + app.activity.getFilesDir().getName() + "2";
        // "." names the files folder itself, which is accepted and exists.
        assertEquals("OK true", llamar("existeFichero", "[\".\"]"));
        assertEquals("ERROR \"Error en el método existeFichero: Nombre de fichero no válido: " + hermana + "\"",
                llamar("existeFichero", "[\"" + hermana + "\"]"));
        assertEquals("ERROR \"Error en el método borrarFichero: Nombre de fichero no válido: ../x\"",
                llamar("borrarFichero", "[\"../x\"]"));
    }

    @Test
    public void respondeConErrorSiNoHayFicheroOAccion() throws Exception {
        // A missing file gives an error without the "Error en el método" prefix that invalid names
        // get.
        assertEquals("ERROR \"El fichero nada.txt no existe\"", llamar("borrarFichero", "[\"nada.txt\"]"));
        assertEquals("ERROR \"El fichero nada.txt no existe\"", llamar("leerFichero", "[\"nada.txt\"]"));
        assertEquals("INVALID_ACTION \"Invalid action\"", llamar("mover", "[]"));
    }
}
