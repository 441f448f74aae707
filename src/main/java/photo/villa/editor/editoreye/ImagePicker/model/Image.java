/*
 * Holds one picked image's media store id, file name and path, and carries it between activities
 * as a Parcelable. Equality and hashing both go by path alone, so lists of images are searched and
 * edited by path.
 */
package photo.villa.editor.editoreye.ImagePicker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of the media store as the picker hands it back; two images are the same when their
 * file paths are.
 */
public class Image implements Parcelable {
    private final long id;
    private final String name;
    private final String path;

    public Image(long id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // Two images with one path but different ids or names compare equal, which matches
        // hashCode below.
        return o instanceof Image && path.equals(((Image) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields go out as id, name, path, the same order createFromParcel reads them back in;
        // changing one side alone would mix the fields up.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in.readLong(), in.readString(), in.readString());
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
