/*
 * Immutable snapshot of a store's name, subtitle, image and six counts, all supplied through one
 * constructor and exposed only through getters.
 */
package kr.co.j2n.ppleshoppro.models;

public class StoreDetailData {
	/**
	 * The only constructor always overwrites these initial values. A null passed for name,
	 * sub_name or image therefore stays null and does not fall back to these defaults.
	 */
	private String name = "알 수 없음";
	private String sub_name = "";
	private String image = "";
	private int talk_cnt = 0;
	private int qna_cnt = 0;
	private int review_cnt = 0;
	private int order_cnt = 0;
	private int product_cnt = 0;
	private int member_cnt = 0;
	
	public StoreDetailData(String name, String sub_name, String image, int talk, int qna, int review, int order, int product, int member){
		this.name = name;
		this.sub_name = sub_name;
		this.image = image;
		this.talk_cnt = talk;
		this.qna_cnt = qna;
		this.review_cnt = review;
		this.order_cnt = order;
		this.product_cnt = product;
		this.member_cnt = member;
	}
	
	public String getImage()
	{
		return image;
	}
	public String getName() 
	{
		return name;
	}
	
	public String getSubName()
	{
		return sub_name;
	}
	
	public int getTalkCnt()
	{
		return talk_cnt;
	}
	
	public int getQnaCnt()
	{
		return qna_cnt;
	}
	
	public int getReviewCnt()
	{
		return review_cnt;
	}
	
	public int getOrderCnt()
	{
		return order_cnt;
	}
	
	public int getProductCnt()
	{
		return product_cnt;
	}
	
	public int getMemberCnt()
	{
		return member_cnt;
	}
}
