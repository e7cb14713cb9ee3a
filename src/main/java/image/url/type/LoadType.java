/*
 * Chooses how a FormatOp's format reaches the server: as an Accept header or as a URL path
 * segment. The constructor ignores its int argument.
 */
package image.url.type;

public enum LoadType {
    // 使用header设置参数
    LoadTypeAcceptHeader(0),

    // 使用urlfooter设置参数
    LoadTypeUrlFooter(2);

    LoadType(int value) {}
}
