/*
 * Subclasses FileProvider without adding any behaviour of its own.
 */
package quotes.of.buddha.dubapps;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
