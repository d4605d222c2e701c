/*
 * Translates a short token into a display string for English, French or Spanish, picked from the
 * device's default language. The table is one static map shared by all callers and filled only by
 * make; get calls make before every lookup, so no separate setup call is needed before the first
 * lookup. Because make uses put, each call replaces every inner map with a new one that holds the
 * same strings, so the table reads the same however often it is rebuilt. The options screen reads
 * its titles, summaries and color-list entries through get.
 */
package com.jalvolin.shellterminalemulator;

import java.util.HashMap;
import java.util.Locale;

/**
 *
 * This class manages the localization of text
 *
 */
public class Words
{
    /**
     * Outer key is the token (case-sensitive, hyphens included, e.g. "auto-rotatescreen"); inner
     * key is a two-letter language code, always one of "en", "fr" or "es" as filled by make.
     */
    static private HashMap<String,HashMap<String,String>> text = new HashMap<String,HashMap<String,String>>();

    /**
     * All members are static, so an instance holds no state and nothing needs to be set up here.
     */
    Words()
    {

    }

    /**
     * Returns the translation of token for the current device language, or the English one when
     * that language is not supported.
     */
    static public String get ( String token )
    {
        // Rebuilding on each call means every lookup first re-puts every token, so the table is
        // always complete before the lookup below, even on the first call.
        make();

        // getLanguage gives only the language part of the locale, so regional variants share one
        // entry: a French Canadian locale gives "fr" and a Mexican Spanish one gives "es".
        String lang = Locale.getDefault().getLanguage();
        // Any other language falls back to English; for example a German locale gives "de", which
        // matches none of the three codes, so lang becomes "en".
        if (!(lang.equals("en") || lang.equals("fr") || lang.equals("es")))
            lang = "en";

        // A token that make never adds gives null from the outer get, so the chained get throws
        // NullPointerException; for any token that make adds, all three languages are present, so
        // the result is non-null.
        return text.get(token).get(lang);
    }

    /**
     * Each block follows the same order: put a new inner map under the token, then fill it with
     * one string per supported language.
     */
    static public void make()
    {
        // The inner map must be put first, because the following text.get("about") calls write
        // into it and would find no map otherwise.
        text.put("about", new HashMap<String,String>());
        text.get("about").put("en", "About");
        text.get("about").put("fr", "À propos de");
        text.get("about").put("es", "Acerca de");

        text.put("versionpro", new HashMap<String,String>());
        text.get("versionpro").put("en", "PRO Version");
        text.get("versionpro").put("fr", "Version PRO");
        text.get("versionpro").put("es", "Version PRO");

        text.put("delete", new HashMap<String,String>());
        text.get("delete").put("en", "Delete");
        text.get("delete").put("fr", "Supprimer");
        text.get("delete").put("es", "Eliminar");

        text.put("exit", new HashMap<String,String>());
        text.get("exit").put("en", "Exit");
        text.get("exit").put("fr", "Sortie");
        text.get("exit").put("es", "Salir");

        text.put("cancel", new HashMap<String,String>());
        text.get("cancel").put("en", "Cancel");
        text.get("cancel").put("fr", "Annuler");
        text.get("cancel").put("es", "Cancelar");

        text.put("options", new HashMap<String,String>());
        text.get("options").put("en", "Options");
        text.get("options").put("fr", "Options");
        text.get("options").put("es", "Opciones");

        text.put("automatic", new HashMap<String,String>());
        text.get("automatic").put("en", "Automatic");
        text.get("automatic").put("fr", "Automatique");
        text.get("automatic").put("es", "Automático");

        text.put("manual", new HashMap<String,String>());
        text.get("manual").put("en", "Manual");
        text.get("manual").put("fr", "Manuel");
        text.get("manual").put("es", "Manual");

        text.put("pressagainexit", new HashMap<String,String>());
        text.get("pressagainexit").put("en", "Press again to exit");
        text.get("pressagainexit").put("fr", "Appuyez de nouveau pour quitter");
        text.get("pressagainexit").put("es", "Presiona de nuevo para salir");

        text.put("youdonthavewritepermissions", new HashMap<String,String>());
        text.get("youdonthavewritepermissions").put("en", "You don't have write permissions into");
        text.get("youdonthavewritepermissions").put("fr", "Vous n'avez pas les permissions d'écriture dans");
        text.get("youdonthavewritepermissions").put("es", "No tienes permiso de escritura en");

        text.put("uptoroot", new HashMap<String,String>());
        text.get("uptoroot").put("en", "Access to Root");
        text.get("uptoroot").put("fr", "Accès à Root");
        text.get("uptoroot").put("es", "Acceso a Root");

        text.put("size", new HashMap<String,String>());
        text.get("size").put("en", "Size");
        text.get("size").put("fr", "Taille");
        text.get("size").put("es", "Tamaño");

        text.put("send", new HashMap<String,String>());
        text.get("send").put("en", "Send");
        text.get("send").put("fr", "Envoyer");
        text.get("send").put("es", "Enviar");

        text.put("permissions", new HashMap<String,String>());
        text.get("permissions").put("en", "Permissions");
        text.get("permissions").put("fr", "Permissions");
        text.get("permissions").put("es", "Permisos");

        text.put("path", new HashMap<String, String>());
        text.get("path").put("en", "Path");
        text.get("path").put("fr", "Emplacement");
        text.get("path").put("es", "Ubicación");

        // The text size title is used for both the preference title and its dialog title on the
        // options screen.
        text.put("textsize", new HashMap<String,String>());
        text.get("textsize").put("en", "Text size");
        text.get("textsize").put("fr", "Taille du texte");
        text.get("textsize").put("es", "Tamaño del texto");

        text.put("colors", new HashMap<String,String>());
        text.get("colors").put("en", "Colors");
        text.get("colors").put("fr", "Couleurs");
        text.get("colors").put("es", "Colores");

        text.put("choosebackgroundandtextcolor", new HashMap<String,String>());
        text.get("choosebackgroundandtextcolor").put("en", "Choose background and text color");
        text.get("choosebackgroundandtextcolor").put("fr", "Choisissez la couleur du texte et du fond");
        text.get("choosebackgroundandtextcolor").put("es", "Escoge el color de texto y de fondo");

        text.put("auto-rotatescreen", new HashMap<String,String>());
        text.get("auto-rotatescreen").put("en", "Auto-rotate screen");
        text.get("auto-rotatescreen").put("fr", "Rotation auto écran");
        text.get("auto-rotatescreen").put("es", "Pantalla giratoria");

        text.put("backbuttonbehavior", new HashMap<String,String>());
        text.get("backbuttonbehavior").put("en", "BACK button behavior");
        text.get("backbuttonbehavior").put("fr", "Bouton RETOUR");
        text.get("backbuttonbehavior").put("es", "Botón ATRAS");

        text.put("closeapplication", new HashMap<String,String>());
        text.get("closeapplication").put("en", "Close the application by BACK button");
        text.get("closeapplication").put("fr", "Fermer l'application en cliquant sur le bouton RETOUR");
        text.get("closeapplication").put("es", "Cerrar la aplicación con el boton ATRAS");

        text.put("initialcommand", new HashMap<String,String>());
        text.get("initialcommand").put("en", "Initial command");
        text.get("initialcommand").put("fr", "Commande initiale");
        text.get("initialcommand").put("es", "Comando inicial");

        text.put("senttoshellitstarts", new HashMap<String,String>());
        text.get("senttoshellitstarts").put("en", "Sent to the shell when it starts");
        text.get("senttoshellitstarts").put("fr", "Choisir une commande au démarrage du shell");
        text.get("senttoshellitstarts").put("es", "Comando a ejecutar al inicio de la shell");

        // The seven color tokens from here to cyantextonblack are read by the options screen in
        // this order to build its color list, so the default index 0 there shows this
        // white-on-black entry.
        text.put("whitetextonblack", new HashMap<String,String>());
        text.get("whitetextonblack").put("en", "White text on black");
        text.get("whitetextonblack").put("fr", "Texte blanc sur noir");
        text.get("whitetextonblack").put("es", "Texto blanco sobre negro");

        text.put("blacktextonwhite", new HashMap<String,String>());
        text.get("blacktextonwhite").put("en", "Black text on white");
        text.get("blacktextonwhite").put("fr", "Texte noir sur blanc");
        text.get("blacktextonwhite").put("es", "Texto negro sobre blanco");

        text.put("whitetextonblue", new HashMap<String,String>());
        text.get("whitetextonblue").put("en", "White text on blue");
        text.get("whitetextonblue").put("fr", "Texte blanc sur blue");
        text.get("whitetextonblue").put("es", "Texto blanco sobre azul");

        text.put("greentextonblack", new HashMap<String,String>());
        text.get("greentextonblack").put("en", "Green text on black");
        text.get("greentextonblack").put("fr", "Texte vert sur noir");
        text.get("greentextonblack").put("es", "Texto verde sobre negro");

        text.put("ambertextonblack", new HashMap<String,String>());
        text.get("ambertextonblack").put("en", "Amber text on black");
        text.get("ambertextonblack").put("fr", "Texte ambre sur noir");
        text.get("ambertextonblack").put("es", "Texto ámbar sobre negro");

        text.put("redtextonblack", new HashMap<String,String>());
        text.get("redtextonblack").put("en", "Red text on black");
        text.get("redtextonblack").put("fr", "Texte rouge sur noir");
        text.get("redtextonblack").put("es", "Texto rojo sobre negro");

        text.put("cyantextonblack", new HashMap<String,String>());
        text.get("cyantextonblack").put("en", "Cyan text on black");
        text.get("cyantextonblack").put("fr", "Texte cyan sur noir");
        text.get("cyantextonblack").put("es", "Texto cian sobre negro");

        // Keys are matched exactly, so a caller must pass the same spelling, such as
        // "permissiondenied", to get this message.
        text.put("permissiondenied", new HashMap<String,String>());
        text.get("permissiondenied").put("en", "Permission denied! It can't access to the files. You must grant permission to access the files");
        text.get("permissiondenied").put("fr", "Permission refusée! Il ne peut pas accéder aux fichiers. Vous devez donner l'autorisation pour accéder aux fichiers");
        text.get("permissiondenied").put("es", "!Permiso Denegado! No se puede acceder a los archivos. Debes conceder permiso para acceder a los archivos");

        // A new token needs all three languages: the English fallback in get applies only to
        // unsupported device languages, not to a language missing from a token's map, which would
        // return null.
        text.put("privacy", new HashMap<String,String>());
        text.get("privacy").put("en", "Privacy");
        text.get("privacy").put("fr", "Confidentialité");
        text.get("privacy").put("es", "Privacidad");
    }
}
