package es.dalrania.phonegap.plugins.gestorassets;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

/**
 * Este plugin gestiona los ficheros contenidos en los assets de la aplicación
 */
public class GestorAssets extends CordovaPlugin {

    @Override
    public boolean execute(String nombreAccion, JSONArray parametros, CallbackContext callbackContext) {

        boolean correcto = true;
        // dependiendo de la acción realizo una u otra
        if (nombreAccion.equals("existe")) {
            try {
            	// comprobamos si existe el fichero los assets que le demos como parámetro
            	String urlRelativaAssets = parametros.getString(0);
            	boolean existe = this.existe(urlRelativaAssets);
            	callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, existe));
            } catch (Exception e) {
               // Si llega una excepción indico el error con el plugin
               e.printStackTrace();
               String mensajeError = "Error en el método existe: " + e.getMessage();
			   callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mensajeError));
			   callbackContext.error(mensajeError);
               correcto = false;
            }
        } else if (nombreAccion.equals("getFicheros")) {
            try {
            	String urlRelativaAssets = parametros.getString(0);
            	List<String> ficheros = this.getFicheros(urlRelativaAssets, true);
    			// siempre devuelvo un array json, aunque no haya ficheros para recorrer
    			if (ficheros.isEmpty()) {
    				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, new JSONArray()));
    			} else {
    				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, new JSONArray(ficheros)));
    			}
            } catch (Exception e) {
               // Si llega una excepción indico el error con el plugin
               e.printStackTrace();
               String mensajeError = "Error en el método getFicheros: " + e.getMessage();
			   callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mensajeError));
			   callbackContext.error(mensajeError);
               correcto = false;
            }
        } else if (nombreAccion.equals("copiar")) {
            try {
            	String urlRelativaAssets = parametros.getString(0);
            	// Only the text "true", in any letter case, turns overwriting on; anything else
            	// means false.
            	boolean sobreescribir = Boolean.valueOf(parametros.getString(1));
            	this.copiar(urlRelativaAssets, sobreescribir);
			   	callbackContext.success();
            } catch (Exception e) {
               // Si llega una excepción indico el error con el plugin
               e.printStackTrace();
               String mensajeError = "Error en el método copiar: " + e.getMessage();
			   callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mensajeError));
			   callbackContext.error(mensajeError);
               correcto = false;
            }
        } else {
			// si no existe el método también lo indico
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
			callbackContext.error("No existe el método invocado: " + nombreAccion);
			correcto = false;
		}
        // Returning false tells Cordova the action failed or is unknown.
        return correcto;
    }
    
    /* --
     * 	Funciones para el gestor de assets
     * -- */
    
    private boolean existe(String urlRelativaAssets) {
    	AssetManager assetManager = this.cordova.getActivity().getApplication().getAssets();
    	boolean existe = true;
        // Opening the asset is the existence test. Any IOException, such as for a missing path,
        // means it does not exist.
        try {
            InputStream inputStream = assetManager.open(urlRelativaAssets);
            inputStream.close();
        }
        catch (IOException ex) {
            existe = false;
        }
        return existe;    	
    }
    
    /**
     * Función que devuelve un array de URLs contenidas en carpeta
     */
    private List<String> getFicheros(String urlRelativaAssets, boolean recursivo) throws IOException {
        List<String> ficheros = new ArrayList<String>();
    	AssetManager assetManager = this.cordova.getActivity().getApplication().getAssets();
		// An empty folder gives no entries, so the caller gets an empty list.
		String[] ficherosTemp = assetManager.list(urlRelativaAssets);
		for (int i = 0; i < ficherosTemp.length; i++) {
			String fichero = urlRelativaAssets + "/" + ficherosTemp[i];
			// Una forma de saber si es un directorio; uno con entradas lo es aunque lleve un punto
			if (fichero.indexOf(".") != -1 && assetManager.list(fichero).length == 0) {
				ficheros.add(fichero);
			} else {
				ficheros.addAll(this.getFicheros(fichero, recursivo));
			}
		}
		return ficheros;
    }
    
    /**
     * Copia un fichero de los assets a la carpeta del evento en la tarjeta SD.
     * El id del evento es el segmento de la ruta anterior a "/uploads".
     */
    private void copiar(String urlRelativaAssets, boolean sobreescribir) throws IOException {
    	// The event id is the path segment just before the last "/uploads"; for
    	// "a/123/uploads/foto.jpg" it is "123", and the name kept is "uploads/foto.jpg". A path
    	// without "/uploads" makes substring throw, which the copiar branch reports as an error.
    	int pos2 = urlRelativaAssets.lastIndexOf("/uploads");
    	int pos1 = urlRelativaAssets.substring(0, pos2).lastIndexOf('/');
    	String idEvento = urlRelativaAssets.substring(pos1 + 1, pos2);
    	String nombreFichero = urlRelativaAssets.substring(pos2 + 1); 
    	
    	File dirDestino = new File("/mnt/sdcard/evento_movil/" + idEvento);
    	File ficheroDestino = new File(dirDestino + "/" + nombreFichero);
    	// The folder the file stands in, such as ".../123/uploads", is made with any folder above it.
    	if (!ficheroDestino.getParentFile().exists()) {
    		ficheroDestino.getParentFile().mkdirs();
    	}
    	
    	// An existing destination file is left as it is unless sobreescribir is true.
    	if (!ficheroDestino.exists() || sobreescribir) {
        	AssetManager assetManager = this.cordova.getActivity().getApplication().getAssets();
        	InputStream inputStream = assetManager.open(urlRelativaAssets);
        	OutputStream outputStream = null;
        	try {
    			outputStream = new FileOutputStream(ficheroDestino.getAbsolutePath());

    			byte[] buf = new byte[1024];
    			int len;
    			// read returns -1 at end of stream, which ends the loop; copying in 1024-byte chunks
    			// keeps memory use fixed whatever the asset size.
    			while ((len = inputStream.read(buf)) > 0) {
    				outputStream.write(buf, 0, len);
    			}
        	} finally {
    			inputStream.close();
    			if (outputStream != null) {
    				outputStream.close();
    			}
        	}
    	}
    }
}
