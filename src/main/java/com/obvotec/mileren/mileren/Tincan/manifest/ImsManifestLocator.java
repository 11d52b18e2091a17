/*
 * Finds the package's imsmanifest.xml through the base-class search, then reads the launch path
 * from the href attribute of a resource under a root-level "resources" element. The superclass
 * constructor fixes the file path before this constructor calls parseLaunchPath. Any exception,
 * including a missing file, ends the parse without a message and leaves the launch path as it
 * stood, null if nothing was set.
 */
package com.obvotec.mileren.mileren.Tincan.manifest;

import kotlin.jvm.internal.Intrinsics;

import java.io.FileInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class ImsManifestLocator extends PackageFileLocator {
   @Override
   public String getFileName() {
      // Runs inside the superclass constructor, before this class's constructor body, so it must
      // not depend on anything set per instance.
      return "imsmanifest.xml";
   }

   public final void parseLaunchPath() {
      try {
         FileInputStream stream = new FileInputStream(super.getFilePath());
         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         // Entity references stay in the tree as reference nodes instead of being replaced by
         // their text.
         dbf.setExpandEntityReferences(false);
         DocumentBuilder db = dbf.newDocumentBuilder();
         // external entities and DTDs resolve to nothing: a package cannot make the parser read files or hosts
         db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
         Document doc = db.parse(stream);
         Intrinsics.checkExpressionValueIsNotNull(doc, "doc");
         Element element = doc.getDocumentElement();
         Intrinsics.checkExpressionValueIsNotNull(element, "element");
         NodeList nodes = element.getChildNodes();
         Intrinsics.checkExpressionValueIsNotNull(nodes, "nodes");
         int i = 0;

         for(int length = nodes.getLength(); i < length; ++i) {
            Node item = nodes.item(i);
            Intrinsics.checkExpressionValueIsNotNull(item, "nodes.item(i)");
            Node childNode = item;
            if (Intrinsics.areEqual(childNode.getNodeName(), "resources")) {
               NodeList childNodes = childNode.getChildNodes();
               Intrinsics.checkExpressionValueIsNotNull(childNodes, "childNode.childNodes");
               int x = 0;

               for(int childCount = childNodes.getLength(); x < childCount; ++x) {
                  item = childNode.getChildNodes().item(x);
                  Intrinsics.checkExpressionValueIsNotNull(item, "childNode.childNodes.item(x)");
                  Node resourceNode = item;
                  NamedNodeMap attributes = resourceNode.getAttributes();
                  // Text nodes between elements have no attributes, so whitespace before the first
                  // resource element sets the fallback "index.html"; a later resource with an href
                  // overwrites it.
                  if (attributes == null) {
                     this.setLaunchPath("index.html");
                  } else {
                     Node href = attributes.getNamedItem("href");
                     // A resource element without href makes this check throw, and the catch below
                     // ends parsing with the launch path left as is.
                     Intrinsics.checkExpressionValueIsNotNull(href, "attributes.getNamedItem(\"href\")");
                     String value = href.getNodeValue();
                     if (value != null) {
                        // trim characters <= ' ' from both ends
                        int end = value.length() - 1;
                        int start = 0;
                        boolean startFound = false;

                        // Example: "  a.html\n" gives start 2 and end 7, so the launch path
                        // becomes "a.html"; an all-whitespace value pushes start past end and
                        // stores an empty string.
                        while (start <= end) {
                           char c = value.charAt(startFound ? end : start);
                           boolean isWhitespace = Intrinsics.compare(c, 32) <= 0;
                           if (!startFound) {
                              if (!isWhitespace) {
                                 startFound = true;
                              } else {
                                 ++start;
                              }
                           } else {
                              if (!isWhitespace) {
                                 break;
                              }

                              --end;
                           }
                        }

                        this.setLaunchPath(value.subSequence(start, end + 1).toString());
                        // Stops at the first href in this resources element, but the outer loop
                        // goes on, so a later resources element can replace the value.
                        break;
                     }
                  }
               }
            }
         }
      } catch (Exception ignored) {
      }

   }

   /**
    * When no manifest was found the file path is null, opening the stream fails inside
    * parseLaunchPath, and the launch path stays null.
    */
   public ImsManifestLocator(String rootFolder) {
      super(rootFolder);
      Intrinsics.checkParameterIsNotNull(rootFolder, "rootFolder");
      this.parseLaunchPath();
   }
}
