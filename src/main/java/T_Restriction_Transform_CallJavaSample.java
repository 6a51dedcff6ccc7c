/*
 * Holds one empty restriction map that is built once per class load and returned unchanged by
 * getRestrictions.
 */
import com.contivo.mixedruntime.model.Restrictions;

import java.util.HashMap;
import java.util.Map;

public class T_Restriction_Transform_CallJavaSample  implements Restrictions{

public static final Map<String, String[][]> RESTRICTIONS ;

static {
RESTRICTIONS = new HashMap<String, String[][]>();
 }

	public Map<String, String[][]> getRestrictions() {
		return (RESTRICTIONS);
	}
}
