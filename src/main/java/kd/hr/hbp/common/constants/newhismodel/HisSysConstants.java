package kd.hr.hbp.common.constants.newhismodel;

/**
 * HIS模型常量接口，由校验器实现
 */
public interface HisSysConstants {
}
