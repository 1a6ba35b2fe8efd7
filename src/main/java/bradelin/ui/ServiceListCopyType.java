/*
 * Gson type token for a list of FilterItem, used by setupList's copy.
 */
package bradelin.ui;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import unnamed.FilterItem;

public final class ServiceListCopyType extends TypeToken<List<? extends FilterItem>> {
   ServiceListCopyType() {
   }
}
