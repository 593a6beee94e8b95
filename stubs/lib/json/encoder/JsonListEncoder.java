// Stand-in for lib.json.encoder.JsonListEncoder: JSON text through fastjson, so @JSONField(serialize=false) holds.
package lib.json.encoder;

import com.alibaba.fastjson.JSON;

public class JsonListEncoder {
    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
