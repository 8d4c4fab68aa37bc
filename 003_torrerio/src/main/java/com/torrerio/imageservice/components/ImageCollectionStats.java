/*
 * Serializable statistics for one image collection. It records the image count and total file
 * size, the storage types used, the spatial extent, band count and pixel format, attachment count
 * and size, and a progress value, plus per-path and per-disk breakdowns in the nested PathInfo and
 * DiskInfo beans. The three list fields start out null. Their getters copy the list or return an
 * empty one, and their setters copy the argument and ignore null.
 */
package com.torrerio.imageservice.components;

import com.torrerio.imageservice.stacapi.STACExtentSpec;
import com.torrerio.services.components.commontypes.PixelFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ImageCollectionStats implements Serializable {

    private static final long serialVersionUID = -6913510502685143142L;

    /**
     * Per-path figures: occupied space, attachment count and space, file count, a percentage
     * stored as a String, and a diskId field that DiskInfo also has. No equals override, so
     * instances compare by identity.
     */
    public static class PathInfo implements Serializable {
        private static final long serialVersionUID = 4971657594800138579L;
        private  String path;
        private  int attachment;
        private  String percentage;
        private  long occupiedSpace;

        private  int diskId;
        private long attachmentSpace;

        private  int fileCount;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getAttachment() {
            return attachment;
        }

        public void setAttachment(int attachment) {
            this.attachment = attachment;
        }

        public long getAttachmentSpace() {
            return attachmentSpace;
        }

        public void setAttachmentSpace(long attachmentSpace) {
            this.attachmentSpace = attachmentSpace;
        }

        public String getPercentage() {
            return percentage;
        }

        public void setPercentage(String percentage) {
            this.percentage = percentage;
        }

        public long getOccupiedSpace() {
            return occupiedSpace;
        }

        public void setOccupiedSpace(long occupiedSpace) {
            this.occupiedSpace = occupiedSpace;
        }

        public int getDiskId() {
            return diskId;
        }

        public void setDiskId(int diskId) {
            this.diskId = diskId;
        }

        public int getFileCount() {
            return fileCount;
        }

        public void setFileCount(int fileCount) {
            this.fileCount = fileCount;
        }
    }

    /**
     * Per-disk record with a name, an ImageStorageType, total and remaining space, and an integer
     * id. Like PathInfo, it keeps Object's identity-based equals.
     */
    public static class DiskInfo implements Serializable{
        private static final long serialVersionUID = 7504490213492791350L;
        private String disk;
        private ImageStorageType type;
        private long diskSpaceTotal;
        private int diskId;
        private long diskSpaceLeft;

        public String getDisk() {
            return disk;
        }

        public void setDisk(String disk) {
            this.disk = disk;
        }

        public long getDiskSpaceTotal() {
            return diskSpaceTotal;
        }

        public void setDiskSpaceTotal(long diskSpaceTotal) {
            this.diskSpaceTotal = diskSpaceTotal;
        }

        public int getDiskId() {
            return diskId;
        }

        public void setDiskId(int diskId) {
            this.diskId = diskId;
        }

        public ImageStorageType getType() {
            return type;
        }

        public void setType(ImageStorageType type) {
            this.type = type;
        }

        public long getDiskSpaceLeft() {
            return diskSpaceLeft;
        }

        public void setDiskSpaceLeft(long diskSpaceLeft) {
            this.diskSpaceLeft = diskSpaceLeft;
        }
    }

    private String collectionId;
    private int imageCount;
    private long imageFilesSize;
    /**
     * storageType, pathInfos and diskInfos stay null until set or added to; every getter treats
     * null as empty.
     */
    private List<ImageStorageType> storageType;
    private STACExtentSpec extent;
    private int bandCount;
    private PixelFormat pixelType;

    private List<PathInfo> pathInfos;
    private List<DiskInfo> diskInfos;
    private int attachmentCount;
    private long attachmentSize;
    private int statisticProgress;

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public long getImageFilesSize() {
        return imageFilesSize;
    }

    public void setImageFilesSize(long imageFilesSize) {
        this.imageFilesSize = imageFilesSize;
    }

    public void setAttachmentSize(long attachmentSize) {
        this.attachmentSize = attachmentSize;
    }

    public long getAttachmentSize() {
        return attachmentSize;
    }

    /**
     * Creates the list lazily on the first add. Duplicates are kept, so adding LOCAL twice lists
     * it twice.
     */
    public void addStorageType(ImageStorageType storageType) {
        if (this.storageType == null) {
            this.storageType = new ArrayList<>();
        }
        this.storageType.add(storageType);
    }

    public List<ImageStorageType> getStorageType() {
        // Returns a fresh copy so callers cannot alter the internal list. When nothing was ever
        // set, it returns the shared immutable empty list, on which add throws
        // UnsupportedOperationException.
        return storageType != null ? new ArrayList<>(storageType) : Collections.emptyList();
    }

    public void setStorageType(List<ImageStorageType> storageType) {
        // A null argument is ignored and leaves any earlier list in place, so setStorageType(null)
        // cannot clear it. The same holds for the path and disk setters.
        if(storageType != null) {
            this.storageType = new ArrayList<>(storageType);
        }
    }

    public STACExtentSpec getExtent() {
        return extent;
    }

    public void setExtent(STACExtentSpec extent) {
        this.extent = extent;
    }

    public int getBandCount() {
        return bandCount;
    }

    public void setBandCount(int bandCount) {
        this.bandCount = bandCount;
    }

    public PixelFormat getPixelType() {
        return pixelType;
    }

    public void setPixelType(PixelFormat pixelType) {
        this.pixelType = pixelType;
    }

    public List<PathInfo> getPathInfos() {
        // The copy is shallow: the PathInfo objects are shared, so calling a setter on a returned
        // element changes the stored one.
        return pathInfos != null ? new ArrayList<>(pathInfos) : Collections.emptyList();
    }

    public void setPathInfos(List<PathInfo> pathInfos) {
        if (pathInfos != null) {
            this.pathInfos = new ArrayList<>(pathInfos);
        }
    }

    public List<DiskInfo> getDiskInfos() {
        return diskInfos != null ? new ArrayList<>(diskInfos) : Collections.emptyList();
    }

    public void setDiskInfos(List<DiskInfo> diskInfos) {
        if (diskInfos != null) {
            this.diskInfos = new ArrayList<>(diskInfos);
        }
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    public int getStatisticProgress() {
        return statisticProgress;
    }

    public void setStatisticProgress(int statisticProgress) {
        this.statisticProgress = statisticProgress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImageCollectionStats that = (ImageCollectionStats) o;
        // Lists are compared as stored. A list never set (null) and one set to an empty list are
        // unequal, even though both getters return an empty list. PathInfo and DiskInfo use
        // identity equality, so the lists match only when they hold the same element instances.
        return imageCount == that.imageCount && bandCount == that.bandCount && attachmentCount == that.attachmentCount && statisticProgress == that.statisticProgress && Objects.equals(collectionId, that.collectionId) && Objects.equals(imageFilesSize, that.imageFilesSize) && Objects.equals(storageType, that.storageType) && Objects.equals(extent, that.extent) && pixelType == that.pixelType && Objects.equals(pathInfos, that.pathInfos) && Objects.equals(diskInfos, that.diskInfos) && Objects.equals(attachmentSize, that.attachmentSize);
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields that equals compares, so equal instances share a hash
        // code.
        return Objects.hash(collectionId, imageCount, imageFilesSize, storageType, extent, bandCount, pixelType, pathInfos, diskInfos, attachmentCount, attachmentSize, statisticProgress);
    }
}
