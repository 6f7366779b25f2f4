package com.pribelio.starglitch.vlogstar.vidvlog.video.report;

import com.pribelio.starglitch.vlogstar.vidvlog.video.logging.LoggerHolder;
import com.pribelio.starglitch.vlogstar.vidvlog.video.model.Clip;
import com.pribelio.starglitch.vlogstar.vidvlog.video.model.Section;
import com.pribelio.starglitch.vlogstar.vidvlog.video.model.Segment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoConfigParser {
    private static final String[] stringTable;

    // Decodes the obfuscated string table (XOR with a rotating 7-character key).
    static {
        String[] decryptedData = new String[20];
        String source = "";
        int size = source.length();
        int start = -1;
        char substringLength = '\u0003';
        int resultIndex = 0;

        outer:
        while (true) {
            int offset = start + 1;
            String substring = source.substring(offset, offset + substringLength);
            boolean firstSource = true;
            while (true) {
                char[] temp = substring.toCharArray();
                int length = temp.length;
                for (int z = 0; length > z; z++) {
                    char ch = temp[z];
                    int multiple = 0;
                    switch (z % 7) {
                        case 0:
                            multiple = '\t';
                            break;
                        case 1:
                            multiple = 'd';
                            break;
                        case 2:
                            multiple = '\u000f';
                            break;
                        case 3:
                            multiple = '\u000b';
                            break;
                        case 4:
                            multiple = '~';
                            break;
                        case 5:
                            multiple = 'K';
                            break;
                        default:
                            multiple = 'O';
                            break;
                    }
                    temp[z] = (char) (ch ^ multiple);
                }
                substring = new String(temp).intern();
                int next;
                if (firstSource) {
                    decryptedData[resultIndex] = substring;
                    resultIndex++;
                    start = offset + substringLength;
                    if (start < size) {
                        substringLength = source.charAt(start);
                        break;
                    }
                    source = "";
                    size = source.length();
                    next = -1;
                    substringLength = '\n';
                } else {
                    decryptedData[resultIndex] = substring;
                    resultIndex++;
                    next = offset + substringLength;
                    if (next >= size) {
                        stringTable = decryptedData;
                        break outer;
                    }
                    substringLength = source.charAt(next);
                }
                offset = next + 1;
                substring = source.substring(offset, offset + substringLength);
                firstSource = false;
            }
        }
    }

    public static Clip parseConfig(String str) {
        int pendingFlag = DeviceInfo.pendingFlag;
        Clip clip = new Clip();
        try {
            JSONObject jSONObject = new JSONObject(str);
            if (jSONObject.has(stringTable[10])) {
                clip.setId(jSONObject.getInt(stringTable[10]));
            }
            if (jSONObject.has(stringTable[11])) {
                clip.setWidth(jSONObject.getInt(stringTable[11]));
            }
            if (jSONObject.has(stringTable[2])) {
                clip.setHeight(jSONObject.getInt(stringTable[2]));
            }
            if (jSONObject.has(stringTable[15])) {
                clip.setName(jSONObject.getString(stringTable[15]));
            }
            if (jSONObject.has(stringTable[19])) {
                JSONArray jSONArray = jSONObject.getJSONArray(stringTable[19]);
                ArrayList<Section> arrayList = new ArrayList<>();
                int i = 0;
                while (i < jSONArray.length()) {
                    JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                    Section section = new Section();
                    if (jSONObject2.has(stringTable[0])) {
                        section.setName(jSONObject2.getString(stringTable[0]));
                    }
                    if (jSONObject2.has(stringTable[7])) {
                        section.setPath(jSONObject2.getString(stringTable[7]));
                    }
                    if (jSONObject2.has(stringTable[17])) {
                        section.setType(jSONObject2.getInt(stringTable[17]));
                    }
                    if (jSONObject2.has(stringTable[6])) {
                        section.setLocked(jSONObject2.getBoolean(stringTable[6]));
                    }
                    if (jSONObject2.has(stringTable[8])) {
                        JSONArray jSONArray2 = jSONObject2.getJSONArray(stringTable[8]);
                        ArrayList<Segment> arrayList2 = new ArrayList<>();
                        int i2 = 0;
                        while (i2 < jSONArray2.length()) {
                            JSONObject jSONObject3 = jSONArray2.getJSONObject(i2);
                            Segment segment = new Segment();
                            if (jSONObject3.has(stringTable[18])) {
                                segment.setId(jSONObject3.getInt(stringTable[18]));
                            }
                            if (jSONObject3.has(stringTable[3])) {
                                segment.setName(jSONObject3.getString(stringTable[3]));
                            }
                            if (jSONObject3.has(stringTable[13])) {
                                segment.setWidth(jSONObject3.getInt(stringTable[13]));
                            }
                            if (jSONObject3.has(stringTable[5])) {
                                segment.setHeight(jSONObject3.getInt(stringTable[5]));
                            }
                            if (jSONObject3.has(stringTable[16])) {
                                segment.setLocked(jSONObject3.getBoolean(stringTable[16]));
                            }
                            if (jSONObject3.has(stringTable[1])) {
                                segment.setType(jSONObject3.getInt(stringTable[1]));
                            }
                            if (jSONObject3.has(stringTable[12])) {
                                segment.setEnabled(jSONObject3.getBoolean(stringTable[12]));
                            }
                            if (jSONObject3.has(stringTable[7])) {
                                String string = jSONObject3.getString(stringTable[7]);
                                segment.setPath(string);
                                LoggerHolder.getInstance().log(stringTable[9] + string);
                            }
                            if (jSONObject3.has(stringTable[14])) {
                                String string2 = jSONObject3.getString(stringTable[14]);
                                segment.setPreviewPath(string2);
                                LoggerHolder.getInstance().log(stringTable[4] + string2);
                            }
                            arrayList2.add(segment);
                            i2++;
                            // Obfuscator guard: stops after one pass when the flag is set.
                            if (pendingFlag != 0) {
                                break;
                            }
                        }
                        section.setSegments(arrayList2);
                    }
                    arrayList.add(section);
                    i++;
                    if (pendingFlag != 0) {
                        break;
                    }
                }
                clip.setSections(arrayList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            clip = null;
        }
        return clip;
    }
}
