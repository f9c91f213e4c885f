package com.melvavio.scube.server.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 服务注解
 */
@Retention(RetentionPolicy.RUNTIME)  //运行时
@Target({ElementType.TYPE})  //只在类型（类，接口）上面
public @interface ScubeService {
	
	//默认方式：SCUBE
	public ServiceType type() default ServiceType.SCUBE;
	
	//服务组
	public String group() default "";
	
	//服务版本号
	public String version() default "";
	
	//用途：接口类型
	public String category() default "";
	
	//type=MQ时，才需要：队列名，默认取"defaultQueue"
	public String queueName() default "defaultQueue";

	//type=MQ时，才需要：消息默认处理个数
	public String concurrency() default "10";
	
	//type=MQ时，才需要：MQ的连接工厂
	public String factory() default "";

}
