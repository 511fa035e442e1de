package one.widebox.cloudinventory.dtos;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a tag list: a product, how many tags were read for it and their EPCs.
 * Ordered by num ascending, so the placeholder row (num 0) sorts first.
 */
public class DisplayDto implements Comparable<DisplayDto> {
    private Long id;
    private String sku;
    private String name;
    private Integer num;
    private List<String> epcs;

    public DisplayDto() {
    }

    /**
     * The "no records" placeholder: count 0 and no EPCs.
     */
    public DisplayDto(String sku, String name) {
        this.sku = sku;
        this.name = name;
        this.num = 0;
        this.epcs = new ArrayList<>();
    }

    @Override
    public int compareTo(DisplayDto other) {
        return Integer.compare(num, other.num);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public List<String> getEpcs() {
        return epcs;
    }

    public void setEpcs(List<String> epcs) {
        this.epcs = epcs;
    }
}
