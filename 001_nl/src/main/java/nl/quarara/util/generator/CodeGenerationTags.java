package nl.quarara.util.generator;

/**
 * Marker lines in generated source. The text between an end tag and the next begin tag
 * is the user's own code, kept by SourceWriter when the file is generated again.
 */
public interface CodeGenerationTags {

  String GEN_BEGIN = "//GEN-BEGIN:";

  String GEN_END = "//GEN-END:";
}
