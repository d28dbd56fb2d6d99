package quotes.of.buddha.dubapps;

/** Told of a tap on a photo of the gallery's index. */
public interface PhotoClickListener {
    void openPhotoDetail(int position);
}
