/*
 * Gson type token for a FilterItem list, used by parseResponse.
 */
package bradelin.ui;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import unnamed.FilterItem;

public final class ServiceListType extends TypeToken<List<? extends FilterItem>> {
   ServiceListType() {
   }
}
