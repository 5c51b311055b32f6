/*
 * Adapts each ReportJsonReader parse routine to the JsonValueParser interface, so one class stands
 * in for ten element parsers when reading report JSON. Each parse call reads from the given
 * JsonReader and passes on any IOException. Kinds 0 to 8 map to fixed routines, and every larger
 * or negative kind parses a lag frame.
 */
package com.aliyun.emas.apm.crash;

import android.util.JsonReader;

import java.io.IOException;

// JSON value parser whose parsing routine is selected by kind.
public final class ReportJsonParser implements ReportJsonReader.JsonValueParser {
    public final int kind;

    public ReportJsonParser(int i) {
        this.kind = i;
    }

    @Override // com.aliyun.emas.apm.crash.ReportJsonReader.JsonValueParser
    public final Object parse(JsonReader jsonReader) throws IOException {
        switch (this.kind) {
            case 0:
                return ReportJsonReader.parseCustomAttribute(jsonReader);
            case 1:
                return ReportJsonReader.parseFile(jsonReader);
            case 2:
                return ReportJsonReader.parseThread(jsonReader);
            case 3:
                return ReportJsonReader.parseFrame(jsonReader);
            case 4:
                return ReportJsonReader.parseBinaryImage(jsonReader);
            case 5:
                return ReportJsonReader.parseEvent(jsonReader);
            case 6:
                return ReportJsonReader.parseBuildIdMapping(jsonReader);
            case 7:
                return ReportJsonReader.parseProcessDetails(jsonReader);
            case 8:
                return ReportJsonReader.parseLogEntry(jsonReader);
            default:
                return ReportJsonReader.parseLagFrame(jsonReader);
        }
    }
}
