package ice.pilots.html4;

import ice.debug.Debug;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Makes the XSLT transformers of the documents of one storm. The work is done by the Java
 * platform's own XSLT processor, with extension functions turned off since style sheets come
 * from the web.
 */
public class TransformerFactory {

    private javax.xml.transform.TransformerFactory processor;

    public Transformer createTransformer() {
        return new Transformer(this);
    }

    /**
     * A processor transformer for the style sheet; errors in it are thrown, warnings traced.
     */
    synchronized javax.xml.transform.Transformer newProcessorTransformer(Source stylesheet)
        throws TransformerConfigurationException
    {
        // The processor is made once, on first use, and used only under this object's lock.
        if (processor == null) {
            processor = javax.xml.transform.TransformerFactory.newDefaultInstance();
            processor.setErrorListener(ERRORS);
            // This feature belongs to the platform's built-in processor; if it is rejected,
            // processing goes on with extension functions enabled and only a trace line records
            // it.
            try {
                processor.setFeature(
                    "http://www.oracle.com/xml/jaxp/properties/enableExtensionFunctions", false);
            } catch (TransformerConfigurationException ex) {
                if (Debug.trace) Debug.trace("XSLT extension functions stay enabled: " + ex);
            }
        }
        javax.xml.transform.Transformer t = processor.newTransformer(stylesheet);
        // The factory's listener covers compiling the style sheet, and this one covers running it.
        t.setErrorListener(ERRORS);
        return t;
    }

    private static final ErrorListener ERRORS = new ErrorListener() {
        public void warning(TransformerException ex) {
            // Warnings never stop a transformation.
            if (Debug.trace) Debug.trace("XSLT warning: " + ex.getMessageAndLocation());
        }

        // Rethrowing stops the processor at the first error instead of letting it recover, and the
        // exception reaches run().
        public void error(TransformerException ex) throws TransformerException {
            throw ex;
        }

        public void fatalError(TransformerException ex) throws TransformerException {
            throw ex;
        }
    };
}
