/*
 * Builds gallery image URLs of the form host:port/gallery/<name> on the application's configured
 * server. buildImageUrl chooses the image name from a group member and appends a current-time
 * query parameter, so each call gives a new URL. The other two methods build the same base without
 * that parameter.
 */
package app.location;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.GroupMember;

import java.util.Date;


public final class ImageUrls {
   public static final ImageUrls instance = new ImageUrls();

   private ImageUrls() {
   }

   /**
    * The name comes from the pet photo for type 1. Otherwise it comes from the tracking account,
    * or failing that the plain account: their image name, else <account id>_<user id>.jpg (ids
    * "12" and "7" give "12_7.jpg"). If nothing applies, the name stays empty and the URL ends
    * "/gallery/?_dc=...".
    */
   public static final String buildImageUrl(GroupMember cuentaModel) {
      CharSequence cuentaId = "";
      CharSequence usuiId = "";
      CharSequence imageName = "";
      String port = String.valueOf(RenvaTroApplication.Companion.getMAppServerData().getPort());
      String host = RenvaTroApplication.Companion.getMAppServerData().getIp();
      CharSequence text;
      long time;
      if (cuentaModel.getType() == 1) {
         imageName = cuentaModel.getPet().getPhoto();
      } else if (cuentaModel.getCuentasegumiento() != null) {
         text = cuentaModel.getCuentasegumiento().getImageName();
         if (text != null && text.length() != 0) {
            imageName = cuentaModel.getCuentasegumiento().getImageName();
         } else {
            text = cuentaModel.getCuentasegumiento().getUsuiIdCuenta();
            if (text.length() != 0) {
               text = cuentaModel.getCuentasegumiento().getUsuiId();
               if (text.length() != 0) {
                  cuentaId = cuentaModel.getCuentasegumiento().getUsuiIdCuenta();
                  usuiId = cuentaModel.getCuentasegumiento().getUsuiId();
                  imageName = cuentaId + "_" + usuiId + ".jpg";
               }
            }
         }
      } else if (cuentaModel.getCuenta() != null) {
         if (cuentaModel.getCuenta().getUsucImagen() != null) {
            text = cuentaModel.getCuenta().getUsucImagen();
            if (text.length() > 0) {
               imageName = cuentaModel.getCuenta().getUsucImagen();
               time = (new Date()).getTime();
               // This early return gives the same URL shape as the common return below.
               return host + ":" + port + "/gallery/" + imageName + "?_dc=" + time;
            }
         }

         text = cuentaModel.getCuenta().getUsuiIdCuenta();
         if (text != null && text.length() > 0) {
            text = cuentaModel.getCuenta().getUsuiId();
            if (text != null && text.length() > 0) {
               cuentaId = cuentaModel.getCuenta().getUsuiIdCuenta();
               usuiId = cuentaModel.getCuenta().getUsuiId();
               imageName = cuentaId + "_" + usuiId + ".jpg";
            }
         }
      }

      // _dc is the current time in milliseconds since the epoch.
      time = (new Date()).getTime();
      return host + ":" + port + "/gallery/" + imageName + "?_dc=" + time;
   }

   public final String buildGalleryUrl(String imageName) {
      String port = String.valueOf(RenvaTroApplication.Companion.getMAppServerData().getPort());
      String host = RenvaTroApplication.Companion.getMAppServerData().getIp();
      return host + ":" + port + "/gallery/" + imageName;
   }

   public final String buildCuentaImageUrl(String cuentaId, String usuiId) {
      return this.buildGalleryUrl(cuentaId + "_" + usuiId + ".jpg");
   }
}
