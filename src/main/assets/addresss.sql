CREATE TABLE T_Pca_Provinces (Provinceid TEXT, Province TEXT);
CREATE TABLE T_Pca_Cities (Cityid TEXT, City TEXT, Provinceid TEXT);
CREATE TABLE T_Pca_Areas (AreaId TEXT, Area TEXT, Cityid TEXT);
INSERT INTO T_Pca_Provinces VALUES ('110000', '北京市'), ('310000', '上海市'), ('320000', '江苏省'), ('810000', '香港特别行政区');
INSERT INTO T_Pca_Cities VALUES ('110100', '北京市', '110000'), ('310100', '上海市', '310000'), ('320100', '南京市', '320000'), ('320500', '苏州市', '320000');
INSERT INTO T_Pca_Areas VALUES ('110101', '东城区', '110100'), ('110105', '朝阳区', '110100'), ('310101', '黄浦区', '310100'), ('310115', '浦东新区', '310100'),
 ('320102', '玄武区', '320100'), ('320106', '鼓楼区', '320100'), ('320505', '虎丘区', '320500'), ('320508', '姑苏区', '320500');
