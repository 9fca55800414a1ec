/*
 * Implements a Cordova plugin that lets JavaScript check, delete, read and write files in the
 * app's private files directory. The action name picks a branch, the file name comes from args
 * index 0, and the result goes back through callbackContext. Exists, delete and read first pass
 * the name through ficheroEnDirectorio, which rejects paths that leave that directory. Write
 * passes the name straight to openFileOutput. execute returns true only when the chosen action
 * completed.
 */
package es.dalrania.phonegap.plugins.gestorficheros;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

import android.content.Context;

public class GestorFicheros extends CordovaPlugin {

	/**
	 * Each branch sets exito itself, and every exception inside a branch is caught there, so this
	 * method does not throw.
	 */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

		boolean exito = false;
		
		if (action.equals("existeFichero")) {
			
			try {
				
				String nombre = args.getString(0);
				
				// A name that resolves outside the files directory raises IOException here, which
				// the catch below reports as an error.
				File fichero = ficheroEnDirectorio(nombre);
				
				boolean respuesta = fichero.exists();
				
				PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, respuesta);
				callbackContext.sendPluginResult(pluginResult);
				
				exito = true;
				
			} catch (Exception ex) {
				
				// Error
				ex.printStackTrace();	
				
				// Concatenation turns a null exception message into the text "null".
				String mensaje = "Error en el método existeFichero: " + ex.getMessage();
				
				PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, mensaje);
				callbackContext.sendPluginResult(pluginResult);
				callbackContext.error(mensaje);
				
				exito = false;
			}	
			
		} else if (action.equals("borrarFichero")) {
			
			try {
				
				String nombre = args.getString(0);
				
				File fichero = ficheroEnDirectorio(nombre);
				
				// A missing file is reported as an error, not as a successful no-op.
				if (fichero.exists()) {
					
					// File.delete signals failure by returning false, so the false is turned into
					// an IOException to reach the shared catch.
					if (!fichero.delete()) {
						throw new IOException("No se ha podido borrar el fichero " + nombre);
					}
					
					callbackContext.success();
					
					exito = true;
					
				} else {
					
					String mensaje = "El fichero " + nombre + " no existe";
					
					PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, mensaje);
					callbackContext.sendPluginResult(pluginResult);
					callbackContext.error(mensaje);
					
					exito = false;
				}
				
			} catch (Exception ex) {
				
				// Error
				ex.printStackTrace();	
				
				String mensaje = "Error en el método borrarFichero: " + ex.getMessage();
				
				PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, mensaje);
				callbackContext.sendPluginResult(pluginResult);
				callbackContext.error(mensaje);
				
				exito = false;
			}
			
		} else if (action.equals("leerFichero")) {
			
			try {
				
				String nombre = args.getString(0);

				File fichero = ficheroEnDirectorio(nombre);
				
				if (fichero.exists()) {
					
					// openFileInput receives the raw name, resolved against the same files
					// directory that the existence check used.
					FileInputStream fis = cordova.getActivity().openFileInput(nombre);	
					
					StringBuilder sb = new StringBuilder();
					
					BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
					
					String line = null;
					
					while ((line = reader.readLine()) != null) {
				        // Every line gets a trailing "\n", so "a\r\nb" comes back as "a\nb\n" and
				        // an empty file as "".
				        sb.append(line).append("\n");
				    }
					
				    fis.close();
				    
				    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, sb.toString());
				    callbackContext.sendPluginResult(pluginResult);
				    
				    exito = true;
				    
				} else {
					
					String mensaje = "El fichero " + nombre + " no existe";
					
					PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, mensaje);
					callbackContext.sendPluginResult(pluginResult);
					callbackContext.error(mensaje);
					
					exito = false;
				}
				
			} catch (Exception ex) {
				
				// Error
				ex.printStackTrace();	
				
				String mensaje = "Error en el método leerFichero: " + ex.getMessage();
				
				PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, mensaje);
				callbackContext.sendPluginResult(pluginResult);
				callbackContext.error(mensaje);
				
				exito = false;
			}
			
		} else if (action.equals("guardarFichero")) {
			
			try {
				
				String nombre = args.getString(0);
				String contenido = args.getString(1);
				
				// MODE_PRIVATE replaces any existing content of the file.
				FileOutputStream fos = cordova.getActivity().openFileOutput(nombre, Context.MODE_PRIVATE);
				try {
					// The string is encoded with the platform default charset, while reading
					// decodes it as UTF-8.
					fos.write(contenido.getBytes());		
				} finally {
					// The stream is closed even if the write throws, and the exception then
					// reaches the outer catch.
					fos.close();
				}
				
				callbackContext.success();
				
				exito = true;
				
			} catch (Exception ex) {
				
				// Error
				ex.printStackTrace();	
				
				String mensaje = "Error en el método guardarFichero: " + ex.getMessage();
				
				PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, mensaje);
				callbackContext.sendPluginResult(pluginResult);
				callbackContext.error(mensaje);
				
				exito = false;
			}

		} else {

			// Any action not matched above gets INVALID_ACTION.
			PluginResult pluginResult = new PluginResult(PluginResult.Status.INVALID_ACTION);
			callbackContext.sendPluginResult(pluginResult);
			callbackContext.error("No existe el método invocado: " + action);
			
			exito = false;
		}

		return exito;
	}

	private File ficheroEnDirectorio(String nombre) throws IOException {
		File base = cordova.getActivity().getFilesDir().getCanonicalFile();
		// Canonicalising resolves "..", so with base /x/files the name "../a" becomes /x/a and
		// fails the check, while "sub/a" becomes /x/files/sub/a and passes.
		File fichero = new File(base, nombre).getCanonicalFile();
		String rutaBase = base.getPath();
		String ruta = fichero.getPath();
		// Adding the separator before the prefix test keeps a sibling such as /x/files2/a from
		// matching base /x/files. The base itself is accepted, as happens for the name ".".
		if (!ruta.equals(rutaBase) && !ruta.startsWith(rutaBase.endsWith(File.separator) ? rutaBase : rutaBase + File.separator)) {
			throw new IOException("Nombre de fichero no válido: " + nombre);
		}
		return fichero;
	}

}
