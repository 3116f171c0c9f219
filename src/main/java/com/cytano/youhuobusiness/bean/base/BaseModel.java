package com.cytano.youhuobusiness.bean.base;

import java.io.Serializable;

/**
 * 实体基类：可序列化，以便放进 Intent/Bundle。
 */
public class BaseModel implements Serializable {
}
