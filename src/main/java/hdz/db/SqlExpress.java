package hdz.db;

/**SQL表达式标记类，绑定时其值按原样写入sql而不加引号*/
public class SqlExpress
{
}
