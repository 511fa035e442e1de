package one.widebox.cloudinventory.dtos;

/**
 * 请求包装类，携带 api_version 字段
 */
public class RequestWrapperDto {
    /**
     * The field name is api_version exactly as written, in snake_case.
     */
    private String api_version;
}
