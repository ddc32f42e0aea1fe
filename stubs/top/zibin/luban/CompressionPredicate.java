/* Stand-in for Luban's filter (see Luban.java): true for a path to compress. */
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
