/*
 * Abstract JAXP document builder that reads an InputSource with Lex2, feeding an XMLDOMBuilder
 * that fills a new DDocument. Subclasses choose the kind of document through getDocumentImpl. A
 * single DOM implementation is created lazily, shared by all instances through a static field, and
 * registered together with a new StormBase. Entity resolvers and error handlers are accepted and
 * ignored.
 */
package ice.pilots.html4;

import ice.dom.DOMImplementationImpl;
import ice.dom.DocumentImpl;
import ice.storm.StormBase;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public
abstract class DocumentBuilderImpl
    extends     DocumentBuilder
{
    /**
     * Static, so the first builder to need it creates the implementation and every later builder
     * reuses it.
     */
    private static DOMImplementation domImpl;

    private boolean namespaceAware = true;

    private boolean validating = false;

    //============================================================
    //      Accessors
    //============================================================

    public DOMImplementation getDOMImplementation()
    {
        // Created on first use and registered as the global instance, so registration happens once
        // per class load.
        if (domImpl==null){
            domImpl = new DOMImplementationImpl();
            DOMImplementationImpl.setInstance(new StormBase(), (DOM) domImpl);
        }

        return domImpl;
    }

    public boolean isNamespaceAware()
    {
        return namespaceAware;
    }

    public boolean isValidating()
    {
        return validating;
    }

    public Document parse(InputSource inputSource)
        throws IOException, SAXException
    {
        DDocument document =
            (DDocument) newDocument();

        String systemId =
            inputSource.getSystemId();

        // The system id becomes the document's base URL, so relative links in parsed content
        // resolve against it.
        if (systemId!=null){
            document.setBaseUrl(systemId);
        }

        Lex2 lex2 =
            new Lex2(new XMLDOMBuilder(document));

        // Only the byte stream and declared encoding are passed on; the source's character stream
        // is not read.
        lex2.setInputStream(inputSource.getByteStream(), inputSource.getEncoding());

        lex2.parse();

        return document;
    }

    public Document newDocument()
    {
        return getDocumentImpl();
    }

    public void setEntityResolver(EntityResolver entityResolver)
    {
    }

    public void setErrorHandler(ErrorHandler errorHandler)
    {
    }

    //============================================================
    //      Controller
    //============================================================

    protected abstract DDocument getDocumentImpl();

    protected DDocument getDocumentImpl(Names names, String nameSpace)
    {
        // Ensures the shared implementation exists before it is handed to the new document.
        if (domImpl==null){
            getDOMImplementation();
        }

        return new DocumentImpl(names,nameSpace,domImpl);
    }
}
