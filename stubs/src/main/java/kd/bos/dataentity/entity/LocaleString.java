/* Plain stand-in for the platform's LocaleString: a multi-language text, locale id to text. */
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> {
}
