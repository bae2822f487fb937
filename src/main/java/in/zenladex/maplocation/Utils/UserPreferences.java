/*
 * Keeps the user's id and code in the private "MapValues" preferences file. Both getters return
 * "a" when nothing has been saved or after clear(). saveUser writes both keys in one synchronous
 * commit.
 */
package in.zenladex.maplocation.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public UserPreferences(Context context){
        prefs = context.getSharedPreferences("MapValues", Context.MODE_PRIVATE);
    }

    public String getUserCode(){
        return prefs.getString("usercode", "a");
    }

    public String getUserId(){
        return prefs.getString("userid", "a");
    }

    public void saveUser(String userId, String userCode){
        editor = prefs.edit();
        editor.putString("userid",userId);
        editor.putString("usercode", userCode);
        editor.commit();
    }

    public void clear(){
        editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

}
