/*
 * Finds the package's tincan.xml through the base-class search, then takes the launch path from
 * the text of a launch element inside an activity under a root-level "activities" element. The
 * superclass constructor fixes the file path before this constructor calls parseLaunchPath. Unlike
 * the manifest reader, the text is stored untrimmed and there is no fallback path. Any exception
 * is printed and leaves the launch path as it stood.
 */
package com.obvotec.mileren.mileren.Tincan.manifest;

import kotlin.jvm.internal.Intrinsics;

import java.io.FileInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class TinCanXmlLocator extends PackageFileLocator {
   /**
    * A compile-time constant, so getFileName can return it while the superclass constructor is
    * still running.
    */
   private static final String FILE_NAME = "tincan.xml";

   @Override
   public String getFileName() {
      return FILE_NAME;
   }

   public final void parseLaunchPath() {
      try {
         FileInputStream stream = new FileInputStream(super.getFilePath());
         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         dbf.setExpandEntityReferences(false);
         DocumentBuilder db = dbf.newDocumentBuilder();
         // external entities and DTDs resolve to nothing: a package cannot make the parser read files or hosts
         db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
         Document doc= db.parse(stream);
         Intrinsics.checkExpressionValueIsNotNull(doc, "doc");
         Element element = doc.getDocumentElement();
         Intrinsics.checkExpressionValueIsNotNull(element, "element");
         NodeList nodes= element.getChildNodes();
         Intrinsics.checkExpressionValueIsNotNull(nodes, "nodes");
         int i = 0;

         for(int length = nodes.getLength(); i < length; ++i) {
            Node item = nodes.item(i);
            Intrinsics.checkExpressionValueIsNotNull(item, "nodes.item(i)");
            Node childNode = item;
            if (Intrinsics.areEqual(childNode.getNodeName(), "activities")) {
               NodeList childNodes = childNode.getChildNodes();
               Intrinsics.checkExpressionValueIsNotNull(childNodes, "childNode.childNodes");
               int x = 0;

               for(int childCount = childNodes.getLength(); x < childCount; ++x) {
                  item = childNode.getChildNodes().item(x);
                  Intrinsics.checkExpressionValueIsNotNull(item, "childNode.childNodes.item(x)");
                  Node activityNode = item;
                  // Only element nodes have attributes, so text nodes between activities are
                  // skipped.
                  if (activityNode.getAttributes() != null) {
                     // Reusing childNodes leaves the loop above unchanged: its bound was read
                     // once, and it fetches each item again from childNode.
                     childNodes = activityNode.getChildNodes();
                     Intrinsics.checkExpressionValueIsNotNull(childNodes, "activityNode.childNodes");
                     int y = 0;

                     for(int activityChildCount = childNodes.getLength(); y < activityChildCount; ++y) {
                        Node activityChild = activityNode.getChildNodes().item(y);
                        Intrinsics.checkExpressionValueIsNotNull(activityChild, "activityNode.childNodes.item(y)");
                        Node launchNode = activityChild;
                        if (Intrinsics.areEqual(launchNode.getNodeName(), "launch")) {
                           String launch = launchNode.getTextContent();
                           if (launch != null) {
                              this.setLaunchPath(launch);
                              // Leaves only the loop over this activity's children, so each later
                              // activity with a launch element overwrites the value: activities
                              // launching "a.html" then "b.html" end with "b.html".
                              break;
                           }
                        }
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * When tincan.xml is missing the file path is null, the stream cannot be opened, the error is
    * printed and the launch path stays null.
    */
   public TinCanXmlLocator(String rootFolder) {
      super(rootFolder);
      Intrinsics.checkParameterIsNotNull(rootFolder, "rootFolder");
      this.parseLaunchPath();
   }
}
