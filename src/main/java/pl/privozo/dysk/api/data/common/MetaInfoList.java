/*
 * Holds the directory and file metadata entries of one listing plus a running total byte size,
 * mapped to XML as a "size" attribute and "dirs"/"files" element lists. The file add and remove
 * methods keep the size in step by each file's own size, while directory entries never change it.
 * increaseSize and decreaseSize shift it directly with bounds checks. Bulk adds go through the
 * single-element add methods, so they update the size the same way.
 */
package pl.privozo.dysk.api.data.common;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Wrapper for lists of file and directory metadata.
 */
@Root(strict = false)
public class MetaInfoList implements ApiData {

    /**
     * List of retrieved {@link DirMetaInfo}s
     */
    private ArrayList<DirMetaInfo> dirList;

    /**
     * List of retrieved {@link FileMetaInfo}s
     */
    private ArrayList<FileMetaInfo> fileList;

    /**
     * Overall size of retrieved files
     */
    private long size;

    /**
     * Starts empty with size zero, so add, clear and toString can use the lists without null
     * checks.
     */
    public MetaInfoList() {
        this.dirList = new ArrayList<>();
        this.fileList = new ArrayList<>();
        this.size = 0;
    }

    /**
     * Takes the given lists as they are and does not recompute size from fileList, so the caller
     * must pass a size that matches them.
     */
    public MetaInfoList(final ArrayList<DirMetaInfo> dirList, final ArrayList<FileMetaInfo> fileList,
            long size) {
        this.dirList = dirList;
        this.fileList = fileList;
        this.size = size;
    }

    /**
     * Setter and getter carry matching annotations so the serializer treats them as one "dirs"
     * property; files and size are paired the same way.
     */
    @ElementList(entry = "dir", name = "dirs")
    public void setDirs(final ArrayList<DirMetaInfo> dirList) {
        this.dirList = dirList;
    }

    @ElementList(entry = "file", name = "files")
    public void setFiles(final ArrayList<FileMetaInfo> fileList) {
        this.fileList = fileList;
    }

    @Attribute(name = "size")
    public void setSize(long size) {
        this.size = size;
    }

    @ElementList(entry = "dir", name = "dirs")
    public ArrayList<DirMetaInfo> getDirs() {
        return dirList;
    }

    @ElementList(entry = "file", name = "files")
    public ArrayList<FileMetaInfo> getFiles() {
        return fileList;
    }

    @Attribute(name = "size")
    public long getSize() {
        return size;
    }

    /**
     * Increases group size.
     *
     * @param grow Value to add to size.
     *
     * @throws IllegalArgumentException When the operation would cause an overflow.
     */
    public void increaseSize(long grow) {
        // The check is written against Long.MAX_VALUE - grow so that it cannot overflow itself.
        // For example, size = Long.MAX_VALUE - 5 and grow = 10 gives size greater than
        // Long.MAX_VALUE - 10, so it throws and size stays unchanged.
        if (this.size > Long.MAX_VALUE - grow) {
            throw new IllegalArgumentException();
        }
        this.size += grow;
    }

    /**
     * Decreases group size.
     *
     * @param shrink Value to subtract from size.
     *
     * @throws IllegalArgumentException When the operation would cause an underflow.
     */
    public void decreaseSize(long shrink) {
        // Keeps size from going below zero: size 100 with shrink 150 throws, while shrink 100
        // leaves size at 0.
        if (this.size < shrink) {
            throw new IllegalArgumentException();
        }
        this.size -= shrink;
    }

    public boolean add(final DirMetaInfo element) {
        return dirList.add(element);
    }

    public boolean add(final FileMetaInfo element) {

        // Size grows only when the list accepted the element, and it grows by the file's own size
        // without the overflow check of increaseSize.
        boolean added = fileList.add(element);
        if (added) {
            this.size += element.getSize();
        }
        return added;
    }

    public void addAllDirs(List<DirMetaInfo> dirs) {

        for (DirMetaInfo dir : dirs) {
            add(dir);
        }
    }

    public void addAllFiles(List<FileMetaInfo> files) {

        for (FileMetaInfo file : files) {
            add(file);
        }
    }

    public void addAll(MetaInfoList list) {

        addAllDirs(list.getDirs());
        addAllFiles(list.getFiles());
    }

    public boolean remove(final DirMetaInfo element) {
        return dirList.remove(element);
    }

    public boolean remove(final FileMetaInfo element) {

        // ArrayList.remove drops only the first equal entry, so size is reduced once even when
        // duplicates exist.
        boolean removed = fileList.remove(element);
        if (removed) {
            this.size -= element.getSize();
        }
        return removed;
    }

    public void clear() {

        this.dirList.clear();
        this.fileList.clear();
        this.size = 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MetaInfoList that = (MetaInfoList) o;
        // Two lists are equal when the directory lists, the file lists and the size all match;
        // lists compare element by element in order, and two null lists count as equal.
        return ((dirList == that.dirList) || (dirList != null && dirList.equals(that.dirList))) &&
               ((fileList == that.fileList) || (fileList != null && fileList.equals(that.fileList))) &&
               (size == that.size);
    }

    @Override
    public int hashCode() {
        int result = 77 + (dirList != null ? dirList.hashCode() : 0);
        result = 11 * result + (fileList != null ? fileList.hashCode() : 0);
        // Folds the 64-bit size into an int by XOR of its high and low halves, the same way
        // Long.hashCode does.
        result = 11 * result + (int) (size ^ (size >>> 32));
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        final String newLine = System.getProperty("line.separator");
        sb.append(getClass().getName()).append(" {").append(newLine);
        sb.append(" size=\"").append(size).append("\"").append(newLine);
        sb.append(" dirs { ").append(newLine);
        if (dirList != null) {
            for (DirMetaInfo info : dirList) {
                // Two spaces are added after each line break inside a nested entry, so multi-line
                // entries stay indented under their section.
                sb.append("  ").append(info.toString().replaceAll(newLine, newLine +"  ")).append(newLine);
            }
        }
        sb.append(" }").append(newLine);
        sb.append(" files { ").append(newLine);
        if (fileList != null) {
            for (FileMetaInfo info : fileList) {
                sb.append("  ").append(info.toString().replaceAll(newLine, newLine + "  ")).append(newLine);
            }
        }
        sb.append(" }").append(newLine).append("}");
        return sb.toString();
    }
}
