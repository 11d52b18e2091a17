/*
 * Searches a package folder tree for the file a subclass names, keeping its full path, its folder
 * relative to the root, and a launch path that subclasses fill in. The constructor calls the
 * abstract getFileName, collects every file whose path contains that name, and keeps the one with
 * the shortest path. Subclasses read the found path through getFilePath and store their result
 * with setLaunchPath.
 */
package com.obvotec.mileren.mileren.Tincan.manifest;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class PackageFileLocator {
   private String filePath;
   private String relativeBasePath;
   private String launchPath;

   public abstract String getFileName();

   protected final String getFilePath() {
      return this.filePath;
   }

   public final String getRelativeBasePath() {
      return this.relativeBasePath;
   }

   public final String getLaunchPath() {
      return this.launchPath;
   }

   protected final void setLaunchPath(String launchPath) {
      this.launchPath = launchPath;
   }

   /**
    * Depth-first walk that matches on a substring of the whole path, so "old-imsmanifest.xml" also
    * matches; if a folder cannot be listed, listFiles gives null, the check throws and
    * construction fails.
    */
   private final void collectFiles(List fileList, File search, String fileName) {
      File[] files = search.listFiles();

      Intrinsics.checkExpressionValueIsNotNull(files, "fileList");
      int length = files.length;

      for(int i = 0; i < length; ++i) {
         File file = files[i];
         Intrinsics.checkExpressionValueIsNotNull(file, "fileList[i]");
         if (file.isDirectory()) {
            file = files[i];
            Intrinsics.checkExpressionValueIsNotNull(file, "fileList[i]");
            this.collectFiles(fileList, file, fileName);
         } else {
            file = files[i];
            Intrinsics.checkExpressionValueIsNotNull(file, "fileList[i]");
            String path = file.getPath();
            Intrinsics.checkExpressionValueIsNotNull(path, "fileList[i].path");
            if (path.contains(fileName)) {
               file = files[i];
               Intrinsics.checkExpressionValueIsNotNull(file, "fileList[i]");
               fileList.add(file);
            }
         }
      }

   }

   protected final String findFile(String fileToFind, File file) {
      Intrinsics.checkParameterIsNotNull(fileToFind, "fileToFind");
      Intrinsics.checkParameterIsNotNull(file, "file");
      List files = new ArrayList();
      this.collectFiles(files, file, fileToFind);
      // the shortest path is the match closest to the root
      Collections.sort(files, PackageFileLocator.PathLengthComparator.INSTANCE);
      String path;
      // With no match this returns null, and the constructor then leaves every path field null.
      if (!files.isEmpty()) {
         Object first = files.get(0);
         Intrinsics.checkExpressionValueIsNotNull(first, "files[0]");
         path = ((File)first).getPath();
      } else {
         path = null;
      }

      return path;
   }

   public PackageFileLocator(String rootFolder) {
      Intrinsics.checkParameterIsNotNull(rootFolder, "rootFolder");
      String fileName = this.getFileName();
      String foundPath = this.findFile(fileName, new File(rootFolder));
      if (foundPath != null) {
         this.filePath = foundPath;
         // Example: root "/data/pkg" and match "/data/pkg/course/imsmanifest.xml" give "/course/";
         // replace removes every occurrence of each string, not only the prefix.
         this.relativeBasePath = this.filePath.replace(rootFolder, "").replace(this.getFileName(), "");
      }
   }

   static final class PathLengthComparator implements Comparator<File> {
      public static final PathLengthComparator INSTANCE = new PathLengthComparator();

      /**
       * Example: "/r/imsmanifest.xml" (18 chars) sorts before "/r/a/imsmanifest.xml" (20); equal
       * lengths keep their listing order because Collections.sort is stable.
       */
      public final int compare(File file1, File file2) {
         Intrinsics.checkExpressionValueIsNotNull(file1, "file1");
         int length = file1.getPath().length();
         Intrinsics.checkExpressionValueIsNotNull(file2, "file2");
         return length - file2.getPath().length();
      }
   }
}
