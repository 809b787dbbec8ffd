package net.galdaza.taup;

import edu.sc.seis.TauP.TauModel;
import edu.sc.seis.TauP.TauP_Create;
import edu.sc.seis.TauP.VelocityModel;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Helpers for the TauP toolkit: the models it ships, and TauP models made from .nd velocity model files.
 */
public class TauPUtils {

    /** resource folder of the TauP jar holding its standard models */
    public static final String TAUP_MODELS_PACKAGE_NAME = "/edu/sc/seis/TauP/StdModels";

    /** extensions of the model files in the standard models folder */
    private static final String[] MODEL_EXTENSIONS = {".taup", ".nd", ".tvel"};

    /**
     * Returns the sorted names, without extension, of the models shipped in the TauP standard models folder.
     */
    public static ArrayList<String> getAllKnownModels() {
        TreeSet<String> names = new TreeSet<>();
        // Jar entry names have no leading slash and folders end with "/", so entries are matched
        // against "edu/sc/seis/TauP/StdModels/".
        String folder = TAUP_MODELS_PACKAGE_NAME.substring(1) + "/";
        try {
            URL url = TauModel.class.getResource(TAUP_MODELS_PACKAGE_NAME);
            if (url != null && url.getProtocol().equals("jar")) {
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                    String entry = e.nextElement().getName();
                    // Keeps only direct children of the folder, since an entry with a further '/'
                    // is in a subfolder; the folder's own entry gives an empty name, which
                    // addModelName drops.
                    if (entry.startsWith(folder) && entry.indexOf('/', folder.length()) < 0) {
                        addModelName(names, entry.substring(folder.length()));
                    }
                }
            } else if (url != null && url.getProtocol().equals("file")) {
                String[] files = new File(url.toURI()).list();
                for (int i = 0; files != null && i < files.length; i++) {
                    addModelName(names, files[i]);
                }
            }
        } catch (Exception e) {
            System.out.println("ERROR: Listing TauP models: " + e);
        }
        // The TreeSet both sorts and removes duplicates, so a model shipped as both .taup and .nd
        // is listed once. A failure is printed, and the names found so far (possibly none) are
        // returned.
        return new ArrayList<>(names);
    }

    private static void addModelName(TreeSet<String> names, String fileName) {
        for (String ext : MODEL_EXTENSIONS) {
            // The length check drops a file named only ".nd", which would give an empty model
            // name.
            if (fileName.endsWith(ext) && fileName.length() > ext.length()) {
                names.add(fileName.substring(0, fileName.length() - ext.length()));
            }
        }
    }

    /**
     * Creates a TauP model from the given .nd velocity model file and writes it as a .taup file
     * next to it, or in a temporary folder if that fails.
     * @param ndModelFilePath path of the .nd velocity model file.
     * @return the absolute path of the .taup file, a model name that TauP_Time loads.
     */
    public static String createTauPtime(String ndModelFilePath) throws Exception {
        File ndFile = new File(ndModelFilePath).getAbsoluteFile();
        if (!ndFile.isFile()) {
            throw new IOException("Velocity model file not found: " + ndFile);
        }
        TauP_Create tauPCreate = new TauP_Create();
        // The velocity model is read from this folder and file name, so the .nd file need not be
        // in the working directory.
        tauPCreate.setDirectory(ndFile.getParent());
        tauPCreate.setModelFilename(ndFile.getName());
        tauPCreate.setVelFileType("nd");
        VelocityModel vMod = tauPCreate.loadVMod();
        TauModel tMod = tauPCreate.createTauModel(vMod);

        // Only a ".nd" suffix is removed; "prem.txt" gives "prem.txt.taup".
        String modelName = ndFile.getName();
        if (modelName.endsWith(".nd")) {
            modelName = modelName.substring(0, modelName.length() - 3);
        }
        File tauPFile = new File(ndFile.getParentFile(), modelName + ".taup");
        try {
            tMod.writeModel(tauPFile.getPath());
        } catch (IOException e) {
            // When the model's folder cannot be written, each call makes a new temporary folder,
            // so callers must use the returned path.
            tauPFile = new File(Files.createTempDirectory("taup").toFile(), modelName + ".taup");
            tMod.writeModel(tauPFile.getPath());
        }
        return tauPFile.getAbsolutePath();
    }

}
